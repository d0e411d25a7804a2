/* Stand-in for the Kidoz SDK (com.kidoz.sdk.api), which cannot run here. It starts, and every ad load answers no offers. */
package com.kidoz.sdk.api.ui_views.kidoz_banner;

public interface KidozBannerListener {
    void onBannerViewAdded();

    void onBannerReady();

    void onBannerError(String errorMessage);

    void onBannerClose();

    void onBannerNoOffers();
}

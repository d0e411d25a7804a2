/* Stand-in for the Kidoz SDK (com.kidoz.sdk.api), which cannot run here. It starts, and every ad load answers no offers. */
package com.kidoz.sdk.api.ui_views.interstitial;

public abstract class BaseInterstitial {
    public interface IOnInterstitialEventListener {
        void onReady();

        void onLoadFailed();

        void onNoOffers();

        void onOpened();

        void onClosed();
    }
}

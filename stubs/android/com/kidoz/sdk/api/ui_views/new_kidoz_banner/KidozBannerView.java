/* Stand-in for the Kidoz SDK (com.kidoz.sdk.api), which cannot run here. It starts, and every ad load answers no offers. */
package com.kidoz.sdk.api.ui_views.new_kidoz_banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.kidoz.sdk.api.ui_views.kidoz_banner.KidozBannerListener;

public class KidozBannerView extends FrameLayout {
    private KidozBannerListener listener;

    public KidozBannerView(Activity activity) {
        super(activity);
    }

    public void setBannerPosition(BANNER_POSITION position) {
    }

    /** The banner is laid out hidden until show(). */
    public void setLayoutWithoutShowing() {
        setVisibility(View.GONE);
    }

    public void setKidozBannerListener(KidozBannerListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    /**
     * Always reports no offers, so no banner content ever appears.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onBannerNoOffers();
        });
    }

    public void destroy() {
        listener = null;
    }
}

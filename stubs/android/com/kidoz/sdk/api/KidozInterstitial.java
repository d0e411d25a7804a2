/* Stand-in for the Kidoz SDK (com.kidoz.sdk.api), which cannot run here. It starts, and every ad load answers no offers. */
package com.kidoz.sdk.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.kidoz.sdk.api.ui_views.interstitial.BaseInterstitial;

public class KidozInterstitial extends BaseInterstitial {
    private IOnInterstitialEventListener listener;

    public KidozInterstitial(Activity activity, AD_TYPE type) {
    }

    public void setOnInterstitialEventListener(IOnInterstitialEventListener listener) {
        this.listener = listener;
    }

    /**
     * Always reports no offers, unlike the real SDK.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onNoOffers();
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public enum AD_TYPE {
        INTERSTITIAL
    }
}

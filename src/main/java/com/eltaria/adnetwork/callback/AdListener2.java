package com.eltaria.adnetwork.callback;

/**
 * Callbacks for one ad's lifecycle; both failure callbacks receive an error code string.
 */
public interface AdListener2 {

    void onAdLoaded();

    void onAdError(String errCode);

    void onAdImpression();

    void onAdClicked();

    void onAdFailedToShow(String errCode);

    void onAdClosed();
}

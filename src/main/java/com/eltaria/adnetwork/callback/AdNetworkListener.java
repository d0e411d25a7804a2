package com.eltaria.adnetwork.callback;

/**
 * Callbacks for one ad's lifecycle; the failure callback receives an error message.
 */
public interface AdNetworkListener {

    void onAdLoaded();

    void onLeftApplication();

    void onAdImpression();

    void onAdClicked(String type);

    /**
     * Receives the error message that the interface comment mentions.
     */
    void onAdFailedToShow(String errCode);

    void onAdClosed();
}

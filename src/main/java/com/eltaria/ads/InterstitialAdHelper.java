/*
 * Loads one interstitial per request by walking a chain of networks, where each failure callback
 * starts the next load and each success sets that network's ready flag. requestAd clears all flags
 * and starts at Amazon. After that, the route depends on whether AnalyticsTracker records Kidoz as
 * initialised and, after a StartApp failure, on whether the device is a tablet. show() later
 * displays the first ready network in its own fixed priority, which differs from the load order.
 * Impressions are tracked when an ad loads, not when it is shown.
 */
package com.eltaria.ads;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.InterstitialAd;
import com.eltaria.adnetwork.InterstitialAds;
import com.eltaria.adnetwork.callback.AdNetworkListener;
import com.eltaria.ads.util.AnalyticsTracker;
import com.eltaria.utils.AppHelper;
import com.kidoz.sdk.api.KidozInterstitial;
import com.kidoz.sdk.api.ui_views.interstitial.BaseInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.vungle.warren.AdConfig;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import java.util.Map;

public class InterstitialAdHelper {

    // Kidoz interstitialAd
    private KidozInterstitial kidozInterstitial;
    /**
     * Each ready flag means that network's last load succeeded and has not failed since. requestAd
     * clears them all, and show() reads them together with the SDK's own readiness check where one
     * is used.
     */
    private boolean kidozReady;

    private InterstitialAd amazonInterstitial;
    private boolean amazonReady;

    private MoPubInterstitial mopubInterstitial;
    private boolean mopubReady;

    // Own
    private InterstitialAds eltariaInterstitial;
    private boolean eltariaReady;

    // StartApp interstitialAd
    private StartAppAd startAppAd;
    private boolean startAppReady;

    // Vungle
    private boolean vungleReady;
    /**
     * Placement id taken from the "vungle" config entry, used for loading, the playable check and
     * playing.
     */
    private final String vunglePlacementId;

    // Failure policy
    private boolean fallbackFirst;

    private Activity activity;

    public InterstitialAdHelper(Activity activity, Map<String, String> config) {
        this.activity = activity;

        startAppReady = false;
        kidozReady = false;
        amazonReady = false;
        mopubReady = false;
        eltariaReady = false;
        vungleReady = false;

        // On tablets, a StartApp failure goes straight to the own network. On other devices MoPub
        // is tried first, and its failure also reaches the own network.
        fallbackFirst = AppHelper.isTablet(activity);

        vunglePlacementId = config.get("vungle");
        startAppAd = new StartAppAd(activity);

        // A static call with the same key as BannerAdHelper sets from the same config entry.
        AdRegistration.setAppKey(config.get("amazon"));
        amazonInterstitial = new InterstitialAd(activity);

        kidozInterstitial = new KidozInterstitial(activity, KidozInterstitial.AD_TYPE.INTERSTITIAL);

        mopubInterstitial = new MoPubInterstitial(activity, config.get("mopub"));

        eltariaInterstitial = new InterstitialAds(activity);

        amazonInterstitial.setListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad, AdProperties adProperties) {
                Log.d("INTERSTITIAL_AD", "Amazon Ad was loaded");
                AnalyticsTracker.trackImpression("Interstitial", "Amazon");
                amazonReady = true;
            }

            @Override
            public void onAdFailedToLoad(Ad ad, AdError error) {
                Log.d("INTERSTITIAL_AD", "Amazon Ad returned Error: " + error.getMessage());
                // Kidoz is tried only when the tracker records a successful Kidoz init; otherwise
                // Vungle is next and Kidoz is skipped for this request.
                if (AnalyticsTracker.isKidozInitialized(InterstitialAdHelper.this.activity)) {
                    // Kidoz
                    kidozInterstitial.loadAd();
                } else {
                    // Vungle
                    loadVungleAd();
                }
                amazonReady = false;
            }

            @Override
            public void onAdExpanded(Ad ad) {
                // An expanded Amazon ad is counted as a click.
                AnalyticsTracker.trackClick("Interstitial", "Amazon");
            }

            @Override
            public void onAdCollapsed(Ad ad) {
            }

            @Override
            public void onAdDismissed(Ad ad) {

            }
        });

        kidozInterstitial.setOnInterstitialEventListener(new BaseInterstitial.IOnInterstitialEventListener() {
            @Override
            public void onReady() {
                kidozReady = true;
                Log.d("INTERSTITIAL_AD", "Kidoz Ad ready.");
                // The impression is recorded when the ad is ready, before anything is shown.
                AnalyticsTracker.trackImpression("Interstitial", "Kidoz");
            }

            @Override
            public void onLoadFailed() {
                Log.d("INTERSTITIAL_AD", "Kidoz Ad failed to load.");
                // A load failure and no offers both lead to Vungle.
                kidozReady = false;
                // Vungle
                loadVungleAd();
            }

            @Override
            public void onNoOffers() {
                Log.d("INTERSTITIAL_AD", "Kidoz Ad no offer found.");
                kidozReady = false;
                // Vungle
                loadVungleAd();
            }

            @Override
            public void onOpened() {

            }

            @Override
            public void onClosed() {

            }
        });

        mopubInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                mopubReady = true;
                Log.d("INTERSTITIAL_AD", "Mopub ad loaded");
                AnalyticsTracker.trackImpression("Interstitial", "MoPub");
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                Log.d("INTERSTITIAL_AD", "Mopub Ad returned Error: " + errorCode.toString());
                // MoPub is reached only after a StartApp failure on a non-tablet, and its failure
                // ends at the own network.
                mopubReady = false;

                // own network
                eltariaInterstitial.loadAd();
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {

            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                AnalyticsTracker.trackClick("Interstitial", "MoPub");
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {

            }
        });

        // The own network is the last link. Its failure only clears its flag, so if it fails
        // nothing is ready and show() returns false until the next requestAd.
        eltariaInterstitial.setListener(new AdNetworkListener() {
            @Override
            public void onAdLoaded() {
                eltariaReady = true;
                AnalyticsTracker.trackImpression("Interstitial", "Brightmoor");
            }

            @Override
            public void onAdImpression() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onLeftApplication() {

            }

            @Override
            public void onAdFailedToShow(String msg) {
                Log.d("INTERSTITIAL_AD", "Brightmoor Ad returned Error: " + msg);
                eltariaReady = false;
            }

            @Override
            public void onAdClicked(String source) {
                AnalyticsTracker.trackClick("Interstitial", "Brightmoor");
            }
        });
    }

    private void loadStartAppAd() {
        // StartApp is reached after a Vungle load failure when Kidoz is initialised, or when
        // Vungle is not initialised.
        startAppAd.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                startAppReady = true;
                Log.d("INTERSTITIAL_AD", "StartApp Ad received.");
                AnalyticsTracker.trackImpression("Interstitial", "StartApp");
            }

            @Override
            public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                startAppReady = false;
                Log.d("INTERSTITIAL_AD", "StartApp Ad failed.");
                if (fallbackFirst) {
                    // own network
                    eltariaInterstitial.loadAd();
                } else {
                    // MoPub
                    mopubInterstitial.load();
                }
            }

        });
    }


    /**
     * Clears every flag before asking Amazon, so show() ignores ads loaded for an earlier request
     * even if an SDK still holds them. The rest of the chain runs only through failure callbacks.
     */
    public void requestAd() {
        startAppReady = false;
        kidozReady = false;
        amazonReady = false;
        mopubReady = false;
        eltariaReady = false;
        vungleReady = false;

        Log.d("INTERSTITIAL_AD", "requestInterstitialAd");
        amazonInterstitial.loadAd();
    }

    public void destroy(){
        if (mopubInterstitial != null) {
            mopubInterstitial.destroy();
        }
    }

    /**
     * Checks networks in the order Amazon, Vungle, Kidoz, StartApp, MoPub, own network, and shows
     * only the first one that is ready. Vungle and StartApp are chosen on their flags alone; the
     * others must also pass the SDK's isReady or isLoaded check. Example: with only mopubReady
     * true and isReady() true, the first four tests fail, so MoPub is shown and true is returned.
     */
    public boolean show() {
        boolean shown = false;

        if (amazonReady && amazonInterstitial.isReady()) {
            shown = true;
            amazonInterstitial.showAd();
        } else if (vungleReady) {
            shown = true;
            playVungleAd();
        } else if (kidozReady && kidozInterstitial != null && kidozInterstitial.isLoaded()) {
            shown = true;
            kidozInterstitial.show();
        } else if (startAppReady){
            // the StartApp ad is shown without being reported as shown
            startAppAd.showAd();
        } else if (mopubReady && mopubInterstitial != null && mopubInterstitial.isReady()) {
            shown = true;
            mopubInterstitial.show();
        } else if (eltariaReady && eltariaInterstitial != null && eltariaInterstitial.isReady()) {
            shown = true;
            eltariaInterstitial.show();
        }

        return shown;
    }

    /**
     * A single instance reused for every request; a successful load sets vungleReady, which show()
     * then acts on.
     */
    private final LoadAdCallback vungleLoadCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String id) {
            Log.d("INTERSTITIAL_AD", "Vungle Ad loaded");
            vungleReady = true;
        }

        // When Kidoz is allowed it has already failed before Vungle, so a Vungle load failure goes on
        // to StartApp; otherwise straight to the own network, skipping StartApp and MoPub.
        @Override
        public void onError(String id, VungleException exception) {
            Log.d("INTERSTITIAL_AD", "Vungle ad failed: Error = " + exception.getLocalizedMessage());
            vungleReady = false;
            if (AnalyticsTracker.isKidozInitialized(InterstitialAdHelper.this.activity)) {
                // startapp
                loadStartAppAd();
            } else {
                // own network
                eltariaInterstitial.loadAd();
            }
        }
    };

    /**
     * All playback callbacks are empty, so nothing is tracked or reset after a Vungle ad plays,
     * and vungleReady stays true until the next requestAd or load failure.
     */
    private final PlayAdCallback vunglePlayCallback = new PlayAdCallback() {
        @Override
        public void onAdStart(String id) {

        }

        @Override
        public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {

        }

        @Override
        public void onError(String id, VungleException exception) {

        }
    };

    /**
     * Loads only when the Vungle SDK, started by AdInitHelper, reports itself initialised.
     * Otherwise the flag is cleared and StartApp is tried.
     */
    private void loadVungleAd() {
        if (Vungle.isInitialized()) {
            Vungle.loadAd(vunglePlacementId, vungleLoadCallback);
        } else {
            vungleReady = false;
            // startapp
            loadStartAppAd();
        }
    }

    private void playVungleAd() {
        // Plays only when the SDK is initialised and reports the placement as playable; otherwise
        // it returns without playing.
        if (Vungle.isInitialized() && Vungle.canPlayAd(vunglePlacementId)) {
            AdConfig adConfig = createAdConfig();
            Vungle.playAd(vunglePlacementId, adConfig, vunglePlayCallback);
        }
    }

    /**
     * Builds a new config for each play, with the back button usable at once and sound on.
     */
    private AdConfig createAdConfig() {
        AdConfig adConfig = new AdConfig();
        adConfig.setBackButtonImmediatelyEnabled(true);
        adConfig.setMuted(false);
        return adConfig;
    }
}

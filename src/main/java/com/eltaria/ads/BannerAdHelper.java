/*
 * Fills rootLayout with one banner at a time by walking a chain of ad networks, where each failure
 * callback starts the next network's load. The chain starts at Amazon and moves to Vungle. After a
 * Vungle failure, tablets go to Kidoz, while other devices try MoPub first and then Kidoz;
 * StartApp comes next and the own network loader comes last. Every success calls setBannerView,
 * which clears rootLayout so that the newest winner replaces whatever was shown. startRefresh
 * restarts the chain from Amazon at once and then every 30 seconds on the handler, until
 * cancelRefresh or destroy removes the pending run.
 */
package com.eltaria.ads;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.eltaria.adnetwork.AdNetworkLoader;
import com.eltaria.adnetwork.R;
import com.eltaria.adnetwork.callback.AdNetworkListener;
import com.eltaria.ads.util.AnalyticsTracker;
import com.eltaria.utils.AppHelper;
import com.kidoz.sdk.api.KidozSDK;
import com.kidoz.sdk.api.ui_views.kidoz_banner.KidozBannerListener;
import com.kidoz.sdk.api.ui_views.new_kidoz_banner.BANNER_POSITION;
import com.kidoz.sdk.api.ui_views.new_kidoz_banner.KidozBannerView;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.vungle.warren.AdConfig;
import com.vungle.warren.Banners;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.VungleBanner;
import com.vungle.warren.error.VungleException;

import java.util.Map;

public class BannerAdHelper {

    /**
     * Every successful banner is placed in this parent. setBannerView removes all of its children
     * first, so after each call it holds just that banner.
     */
    private RelativeLayout rootLayout;
    /**
     * Shared by all networks: the banner fills the parent and is centred in it, so rootLayout
     * decides each banner's size.
     */
    private RelativeLayout.LayoutParams bannerLayoutParams;
    private LinearLayout container;
    private Activity activity;

    // Amazon AdViews
    private AdLayout amazonBanner;

    // Mopub MoPubView
    private MoPubView mopubBanner;

    // Vungle Banner view
    private VungleBanner vungleBanner;
    /**
     * The same size and placement pair is passed to both loadBanner and getBanner.
     */
    private final AdConfig.AdSize adSize;
    private final String vunglePlacementId;

    // Kidoz
    private KidozBannerView kidozBanner;

    // StartApp
    private Banner startAppBanner;

    // Own
    private AdNetworkLoader eltariaBanner;

    // refresh
    private Handler handler;

    // decides which network is tried after Vungle fails
    private boolean fallbackFirst;

    /**
     * Each run requests a new Amazon banner, which restarts the whole chain, and then schedules
     * itself 30000 ms (30 s) later. The delay counts from the request, not from when a banner
     * appears, so a slow chain can still be running when the next cycle begins.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            loadAmazonBanner();
            BannerAdHelper.this.handler.postDelayed(BannerAdHelper.this.refreshRunnable, 30000);
        }
    };

    /**
     * Builds every network's view and listener but requests nothing; loading starts only through
     * startRefresh. It reads the "vungle", "amazon" and "mopub" config entries.
     */
    public BannerAdHelper(
            Activity activity,
            final RelativeLayout rootLayout,
            final LinearLayout container,
            Map<String, String> config
    ) {
        this.container = container;
        this.rootLayout = rootLayout;
        this.activity = activity;

        // isTablet chooses the route after a Vungle failure: true goes to Kidoz, and false goes to
        // MoPub, whose own failure then also reaches Kidoz. Example: on a phone, if Amazon, Vungle
        // and MoPub all fail, the chain goes to Kidoz, then StartApp, then the own network.
        fallbackFirst = AppHelper.isTablet(activity);
        // A Handler created without a Looper binds to the constructing thread's looper. The
        // constructor must therefore run on a thread that has one, normally the main thread, and
        // refresh runs are posted there.
        handler = new Handler();
        bannerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bannerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        adSize = AdConfig.AdSize.BANNER;
        vunglePlacementId = config.get("vungle");

        // A static call that registers the key before the first Amazon view is created.
        // InterstitialAdHelper sets the same key from the same config entry.
        AdRegistration.setAppKey(config.get("amazon"));
        amazonBanner = new AdLayout(this.activity, AdSize.SIZE_320x50);
        // These FrameLayout params are replaced when setBannerView adds the view with
        // bannerLayoutParams.
        amazonBanner.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));

        mopubBanner = new MoPubView(this.activity);
        mopubBanner.setAdUnitId(config.get("mopub"));
        // Auto-refresh is off, so MoPub loads only when the chain reaches it after a Vungle
        // failure, not on its own timer.
        mopubBanner.setAutorefreshEnabled(false);

        eltariaBanner = new AdNetworkLoader(this.activity);
        // The own network draws into the activity's banner_view, but on success it is the
        // container passed to the constructor that goes into rootLayout.
        eltariaBanner.setBannerView(this.activity.findViewById(R.id.banner_view));

        kidozBanner = KidozSDK.getKidozBanner(activity);
        kidozBanner.setBannerPosition(BANNER_POSITION.CENTER);
        // Lays out the Kidoz view without displaying it. onBannerViewAdded also hides it, so it
        // becomes visible only through show() in onBannerReady.
        kidozBanner.setLayoutWithoutShowing();

        amazonBanner.setListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad, AdProperties adProperties) {
                Log.d("BANNER_AD", "Good - Amazon Ad was loaded");
                AnalyticsTracker.trackImpression("Banner", "Amazon");
                // An Amazon success ends the chain; no other network is tried until the next
                // refresh.
                setBannerView(amazonBanner);
            }

            @Override
            public void onAdFailedToLoad(Ad ad, AdError error) {
                Log.d("BANNER_AD", "Amazon ad returned Error: " + error.getMessage());

                // Vungle
                loadVungleBanner();
            }

            @Override
            public void onAdExpanded(Ad ad) {
                // An expanded Amazon ad is counted as a click.
                AnalyticsTracker.trackClick("Banner", "Amazon");
            }

            @Override
            public void onAdCollapsed(Ad ad) {
            }

            @Override
            public void onAdDismissed(Ad ad) {

            }
        });

        mopubBanner.setBannerAdListener(new MoPubView.BannerAdListener() {
            // Callback when an ad loads
            @Override
            public void onBannerLoaded(MoPubView banner) {
                Log.d("BANNER_AD", "Mopub Banner loaded");
                AnalyticsTracker.trackImpression("Banner", "MoPub");
                setBannerView(mopubBanner);
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                Log.d("BANNER_AD", "Mopub returned Error: " + errorCode);

                // kidoz
                loadKidozBanner();
            }

            @Override
            public void onBannerExpanded(MoPubView view) {
            }

            @Override
            public void onBannerCollapsed(MoPubView view) {
            }

            @Override
            public void onBannerClicked(MoPubView view) {
                AnalyticsTracker.trackClick("Banner", "MoPub");
            }
        });

        kidozBanner.setKidozBannerListener(new KidozBannerListener() {
            @Override
            public void onBannerViewAdded() {
                Log.d("BANNER_AD", "Kidoz Ad view added");

                if (kidozBanner.isShowing()) {
                    kidozBanner.hide();
                }
            }

            @Override
            public void onBannerReady() {
                Log.d("BANNER_AD", "Kidoz banner ready");

                // The view is attached before show() is called. If show() throws, the chain moves
                // to StartApp, but the Kidoz view stays in rootLayout until a later setBannerView
                // clears it.
                setBannerView(kidozBanner);
                try {
                    kidozBanner.show();
                } catch (Exception e) {
                    Log.d("BANNER_AD", "Kidoz banner display failed: " + e.getLocalizedMessage());

                    // Kidoz exception
                    loadStartAppBanner();
                }
            }

            @Override
            public void onBannerError(String errorMessage) {
                Log.d("BANNER_AD", "Kidoz ad returned Error: " + errorMessage);

                // startapp
                loadStartAppBanner();
            }

            @Override
            public void onBannerClose() {

            }

            @Override
            public void onBannerNoOffers() {
                // No offers is handled the same way as an error: StartApp is next.
                Log.d("BANNER_AD", "Kidoz ad no offers.");

                loadStartAppBanner();
            }
        });

        eltariaBanner.setListener(new AdNetworkListener() {
            @Override
            public void onAdLoaded() {
                Log.d("BANNER_AD", "Brightmoor ad loaded.");
                AnalyticsTracker.trackImpression("Banner", "Brightmoor");
                // The own network reports success by placing the container in rootLayout, not a
                // view that it returns.
                setBannerView(container);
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
                Log.d("BANNER_AD", "Brightmoor returned Error: " + msg);
                setBannerView(startAppBanner);
            }

            @Override
            public void onAdClicked(String source) {
                AnalyticsTracker.trackClick("Banner", "Brightmoor");
            }
        });
    }


    /**
     * Every successful network goes through here. Calling removeAllViews first keeps a single
     * banner in rootLayout, so a later success replaces an earlier one, including across refresh
     * cycles.
     */
    private void setBannerView(View bannerView) {
        rootLayout.removeAllViews();
        rootLayout.addView(bannerView, bannerLayoutParams);
    }

    private void loadStartAppBanner() {
        // A new Banner is built on every call and replaces the field. The callbacks read the
        // field, so they act on the latest StartApp view.
        startAppBanner = new Banner(activity, new BannerListener() {
            @Override
            public void onReceiveAd(View view) {
                Log.d("BANNER_AD", "StartApp ad loaded");
                setBannerView(startAppBanner);
                AnalyticsTracker.trackImpression("Banner", "StartApp");
            }

            @Override
            public void onFailedToReceiveAd(View view) {
                Log.d("BANNER_AD", "StartApp returned Error: ");
                // Takes the failed StartApp view out of rootLayout before the own network is
                // tried.
                rootLayout.removeView(startAppBanner);
                // fall back to the own network banner
                eltariaBanner.load(false, false);
            }

            @Override
            public void onClick(View view) {
                AnalyticsTracker.trackClick("Banner", "StartApp");
            }
        });
        startAppBanner.loadAd();
    }

    /**
     * Loads through the Banners API with the placement and size set in the constructor. Load
     * errors and later play errors take the same fallbackFirst branch.
     */
    private void loadVungleBanner() {
        Banners.loadBanner(vunglePlacementId, adSize, new LoadAdCallback() {
            @Override
            public void onAdLoad(String placementReferenceId) {
                // getBanner is called only while vungleBanner is null, so only the first
                // successful load attaches and renders a view. On later successful loads the
                // existing field is kept and nothing is re-added to rootLayout.
                if (vungleBanner == null) {
                    vungleBanner = Banners.getBanner(vunglePlacementId, adSize, new PlayAdCallback() {
                        @Override
                        public void onAdStart(String id) {
                            Log.d("BANNER_AD", "Vungle ad started.");
                        }

                        @Override
                        public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {

                        }

                        @Override
                        public void onError(final String id, final VungleException exception) {
                            Log.d("BANNER_AD", "Vungle returned Error: " + exception.getLocalizedMessage());
                            if (fallbackFirst){
                                // kidoz
                                loadKidozBanner();
                            } else {
                                mopubBanner.loadAd();
                            }
                        }
                    });
                    // If getBanner returns null, nothing is shown and this callback tries no
                    // further network.
                    if (vungleBanner != null) {
                        // The view is added to rootLayout before renderAd is called.
                        vungleBanner.disableLifeCycleManagement(true);
                        setBannerView(vungleBanner);
                        vungleBanner.renderAd();
                    }
                }
            }

            @Override
            public void onError(String placementId, VungleException exception) {
                Log.d("BANNER_AD", "Vungle ad failed." + " Error: " + exception.getLocalizedMessage());
                if (fallbackFirst){
                    // kidoz
                    loadKidozBanner();
                } else {
                    mopubBanner.loadAd();
                }
            }
        });
    }

    private void loadKidozBanner() {
        // Kidoz is used only when AnalyticsTracker records it as initialised; otherwise, and
        // when load() throws, StartApp is next.
        if (AnalyticsTracker.isKidozInitialized(activity)) {
            try {
                kidozBanner.load();
            } catch (Exception e) {
                    Log.d("BANNER_AD", "Kidoz banner display failed: " + e.getLocalizedMessage());
                // fallback to startApp
                loadStartAppBanner();
            }
        } else {
            // kidoz gdpr forbidden - fallback startApp
            loadStartAppBanner();
        }
    }

    /**
     * Geolocation targeting is enabled on every request. The result arrives through the AdListener
     * set in the constructor, which drives the rest of the chain.
     */
    private void loadAmazonBanner() {
        Log.d("BANNER_AD", "Requesting banner ad.");
        AdTargetingOptions adTargetingOptions = new AdTargetingOptions();
        adTargetingOptions.enableGeoLocation(true);
        amazonBanner.loadAd(adTargetingOptions);
    }

    public void destroy() {
        // Cancelling first means a queued run cannot start a load on a destroyed Amazon view.
        cancelRefresh();

        if (amazonBanner != null) {
            amazonBanner.destroy();
        }

        if (mopubBanner != null) {
            mopubBanner.destroy();
        }

        if (kidozBanner != null){
            kidozBanner.destroy();
        }
    }

    /**
     * Removes only pending posts of refreshRunnable. A chain already in progress keeps running and
     * can still place a banner.
     */
    public void cancelRefresh() {
        if (handler != null) {
            handler.removeCallbacks(this.refreshRunnable);
        }
    }

    /**
     * Cancelling first keeps at most one refresh pending, even when startRefresh is called
     * repeatedly. run() is called directly, so the first Amazon request happens synchronously on
     * the caller's thread and the next one is posted 30 s later.
     */
    public void startRefresh() {
        cancelRefresh();
        if (handler != null) {
            refreshRunnable.run();
        }
    }
}

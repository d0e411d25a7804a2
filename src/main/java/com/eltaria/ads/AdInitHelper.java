/*
 * Brings up the ad networks for one activity and connects MoPub's consent handling to
 * AnalyticsTracker. init runs a fixed sequence: AdClickAction is configured, the GDPR flags are
 * written to the default shared preferences, and then StartApp, MoPub, Kidoz and Vungle are
 * started in that order. MoPub's init callback, its consent-status listener and its dialog
 * listener all share the personalInfoManager field, and each of them can start a consent dialog
 * load whose outcome is recorded through AnalyticsTracker. The activity and config live in static
 * fields, so every instance, and the static StartApp method, see the pair stored by the most
 * recent constructor.
 */
package com.eltaria.ads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.eltaria.adnetwork.action.AdClickAction;
import com.eltaria.ads.util.AnalyticsTracker;
import com.kidoz.sdk.api.KidozSDK;
import com.kidoz.sdk.api.interfaces.SDKEventListener;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.ConsentDialogListener;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.privacy.ConsentStatusChangeListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleSettings;
import com.vungle.warren.error.VungleException;

import java.util.Map;

/**
 * Starts the ad SDKs and the MoPub consent flow for one activity, reading each network's id from
 * the config map by a fixed key ("eltaria", "startapp", "mopub", "kidoz", "vungle").
 */
public class AdInitHelper {
    /**
     * Used as the log tag only by the Vungle init callbacks.
     */
    private String tag = "AdInitHelper";
    /**
     * Set in initMoPub and read later by the MoPub callbacks. It is null before initMoPub runs or
     * when MoPub returns no manager, and every callback checks for that.
     */
    private PersonalInfoManager personalInfoManager;
    private ConsentStatusChangeListener consentListener;

    /**
     * Static: a second AdInitHelper replaces the activity and config seen by the first. This
     * includes its listeners, which read these fields when they fire rather than when they are
     * created.
     */
    private static Activity activity;
    private static Map<String, String> config;

    public AdInitHelper(Activity activity, Map<String, String> config) {
        AdInitHelper.activity = activity;
        AdInitHelper.config = config;
    }


    /**
     * Always returns true, whatever the SDKs later report. configureGdpr runs before any SDK is
     * started, so the preference values are already stored when StartApp, MoPub, Kidoz and Vungle
     * start.
     */
    public boolean init(boolean inEuropeanLocale, String developerName, View.OnClickListener listener) {
        initEltaria(developerName);
        configureGdpr(inEuropeanLocale);

        initStartApp(inEuropeanLocale);
        // Phase 0 passes the gdprPhase <= 2 test in initMoPub, so every init call records whether
        // GDPR applies.
        initMoPub(0);
        initKidoz();
        initVungle();

        return true;
    }

    /**
     * The listener passed to init is not used here; only the developer name and the "eltaria"
     * config entry reach AdClickAction.
     */
    private void initEltaria(String developerName) {
        AdClickAction.configure(activity, developerName, config.get("eltaria"));
    }

    private void initVungle() {
        final String vungleAppID = config.get("vungle");
        // 20971520 is 20 × 1024 × 1024 and 22020096 is 21 × 1024 × 1024, so init asks for one such
        // unit more free space than an ad does.
        VungleSettings settings = new VungleSettings.Builder().setMinimumSpaceForAd(20971520L)
                .setMinimumSpaceForInit(22020096L)
                .build();
        // Uses the application context rather than the activity. The callbacks only log, so
        // success or failure of Vungle init has no other effect here.
        Vungle.init(vungleAppID, activity.getApplicationContext(), new InitCallback() {
            @Override
            public void onSuccess() {
                Log.d(tag, "Vungle SDK initialized");
            }

            @Override
            public void onError(VungleException e) {
                // The exception is checked before use, so a null error logs a fixed message
                // instead of throwing inside the callback.
                if (e != null) {
                    Log.d(tag, "InitCallback - onError: " + e.getLocalizedMessage());
                } else {
                    Log.d(tag, "Throwable is null");
                }
            }

            @Override
            public void onAutoCacheAdAvailable(String placementId) {
                //do nothing
            }
        }, settings);
    }

    /**
     * Static, and it reads the static fields, so it works only after a constructor has stored the
     * activity and config. StartApp gets the same locale flag that configureGdpr writes to
     * preferences.
     */
    private static void initStartApp(boolean inEuropeanLocale) {
        String startAppID = config.get("startapp");
        StartAppSDK.init(activity, startAppID, inEuropeanLocale);

        // disable startapp splash
        StartAppAd.disableSplash();
    }

    private void initKidoz() {
        // The listener is registered before initialize, so it is in place when initialisation
        // reports. AnalyticsTracker keeps the result, and the banner and interstitial helpers
        // check it through isKidozInitialized before using Kidoz.
        KidozSDK.setSDKListener(new SDKEventListener() {
            @Override
            public void onInitSuccess() {
                AnalyticsTracker.setKidozInitialized(activity, true);
            }

            @Override
            public void onInitError(String s) {
                AnalyticsTracker.setKidozInitialized(activity, false);
            }
        });

        String kidozAppId = "YOUR_KIDOZ_PUBLISHER_ID";
        // The "kidoz" config entry is passed as the app key, paired with the fixed publisher id
        // above.
        String kidozAppKey = config.get("kidoz");
        KidozSDK.initialize(activity, kidozAppId, kidozAppKey);
    }

    /**
     * Writes two string flags to the app's default SharedPreferences. apply() updates them in
     * memory at once and writes to disk in the background, so no result or failure is reported
     * here.
     */
    public void configureGdpr(boolean inEuropeanLocale) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();

        // Mark the user as subject to GDPR for the ad SDKs only in a European locale.
        editor.putString("IABConsent_SubjectToGDPR", inEuropeanLocale ? "1" : "0");
        // Set to "1" whatever the locale, unlike the subject-to-GDPR flag above.
        editor.putString("aps_gdpr_pub_pref_li", "1");
        editor.apply();
    }

    /**
     * initializeSdk is started before the manager is fetched and the listener is subscribed. The
     * null check in the init callback therefore also covers a callback that arrives before
     * personalInfoManager is assigned below. gdprPhase values above 2 skip the applicability
     * record but still subscribe the listener.
     */
    private void initMoPub(int gdprPhase) {
        // create basic configuration
        SdkConfiguration.Builder configBuilder = new SdkConfiguration.Builder(config.get("mopub"));

        // initialize sdk
        MoPub.initializeSdk(activity, configBuilder.build(), createInitListener());

        consentListener = createConsentListener();
        personalInfoManager = MoPub.getPersonalInformationManager();
        if (personalInfoManager != null) {
            personalInfoManager.subscribeConsentStatusChangeListener(consentListener);
            if (gdprPhase <= 2) {
                // gdprApplies() returns a Boolean. A null result is recorded as false instead of
                // being unboxed.
                AnalyticsTracker.setGdprApplicable(activity, personalInfoManager.gdprApplies() != null && personalInfoManager.gdprApplies());
            }
        }
    }

    // region - Helpers
    private SdkInitializationListener createInitListener() {
        return new SdkInitializationListener() {

            @Override
            public void onInitializationFinished() {
                // Only loads the dialog, and only when MoPub says one is needed; showing it waits
                // for onConsentDialogLoaded.
                if (personalInfoManager != null && personalInfoManager.shouldShowConsentDialog()) {
                    personalInfoManager.loadConsentDialog(createConsentDialogListener());
                }
            }
        };
    }

    private ConsentStatusChangeListener createConsentListener() {
        return new ConsentStatusChangeListener() {

            @Override
            public void onConsentStateChange(
                    ConsentStatus oldConsentStatus,
                    ConsentStatus newConsentStatus,
                    boolean canCollectPersonalInformation) {

                // Consent is applied only for EXPLICIT_YES, compared by value; any other new
                // status is passed as false.
                AnalyticsTracker.applyConsent(activity, newConsentStatus.getValue().equals(ConsentStatus.EXPLICIT_YES.getValue()));

                // A status change can make a dialog necessary again, so the same check as in the
                // init callback runs here, with a new dialog listener for each load.
                if (personalInfoManager != null && personalInfoManager.shouldShowConsentDialog()) {
                    personalInfoManager.loadConsentDialog(createConsentDialogListener());
                }
            }
        };
    }

    private ConsentDialogListener createConsentDialogListener() {
        return new ConsentDialogListener() {

            @Override
            public void onConsentDialogLoaded() {
                // The dialog is shown as soon as it loads. AnalyticsTracker records true on load
                // and false on load failure.
                if (personalInfoManager != null) {
                    personalInfoManager.showConsentDialog();
                }
                AnalyticsTracker.setStartAppGdprDialogShown(activity, true);
            }

            @Override
            public void onConsentDialogLoadFailed(MoPubErrorCode moPubErrorCode) {
                AnalyticsTracker.setStartAppGdprDialogShown(activity, false);
            }
        };
    }
    // endregion
}

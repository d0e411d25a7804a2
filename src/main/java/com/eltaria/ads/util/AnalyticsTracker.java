/*
 * Groups flag storage, ad event logging and consent handling. The flag setters write single
 * booleans into one preferences file. The tracking methods send Amplitude events named after the
 * ad lifecycle. showConsentDialog records whether the user made a choice, and on accept or decline
 * forwards that choice through applyConsent, which can also be called on its own.
 */
package com.eltaria.ads.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.amplitude.api.Amplitude;
import com.eltaria.widgets.consent.ConsentDialog;
import com.eltaria.widgets.consent.ConsentDialogListener;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.vungle.warren.Vungle;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that keep ad flags in the private "eltaria_ads" preferences file, log ad
 * events, and pass the user's consent choice to StartApp and Vungle.
 */
public class AnalyticsTracker {

    public static void setKidozInitialized(Context context, boolean isInitialized) {
        // apply() writes to disk in the background. A read through getPrefs right after still sees
        // the new value, because the in-memory copy updates at once.
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean("is_kidoz_initialized", isInitialized);
        editor.apply();
    }

    public static boolean isKidozInitialized(Context context) {
        // Returns false until setKidozInitialized has stored true.
        return getPrefs(context).getBoolean("is_kidoz_initialized", false);
    }

    public static void setStartAppGdprDialogShown(Context context, boolean shown) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean("startapp_gdpr_dialog_shown", shown);
        editor.apply();
    }

    public static void setGdprApplicable(Context context, boolean applicable) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean("gdpr_applicable", applicable);
        editor.apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        // Every flag shares this single file, private to the app.
        return context.getSharedPreferences("eltaria_ads", Context.MODE_PRIVATE);
    }

    /**
     * Any exception, Amplitude's included, is caught and dropped, so tracking never reaches the
     * caller.
     */
    public static void trackImpression(String adType, String adProvider) {
        try {
            JSONObject properties = new JSONObject();
            // With Android's JSONObject, a null adType or adProvider removes that key instead of
            // throwing, so the event is still logged without it.
            try {
                properties.put("AdType", adType);
                properties.put("AdProvider", adProvider);
            } catch (JSONException e) {
                // Ignore
            }
            Amplitude.getInstance().logEvent("OnAdLoaded", properties);
        } catch (Exception ex) {
            // Ignore
        }
    }

    /**
     * Same shape as trackImpression, under the event name "OnAdClick".
     */
    public static void trackClick(String adType, String adProvider) {
        try {
            JSONObject properties = new JSONObject();
            try {
                properties.put("AdType", adType);
                properties.put("AdProvider", adProvider);
            } catch (JSONException e) {
                // Ignore
            }
            Amplitude.getInstance().logEvent("OnAdClick", properties);
        } catch (Exception ex) {
            // Ignore
        }
    }

    public static void showConsentDialog(final Activity activity, final View.OnClickListener onClickListener) {
        // The second argument is true only when an upsell listener was passed in.
        ConsentDialog consentDialog = new ConsentDialog(activity, onClickListener != null);
        consentDialog.setListener(new ConsentDialogListener() {
            @Override
            public void onLoaded() {
                Log.d("AD_UTILS", "onLoaded");
            }
            @Override
            public void onClosed() {
                Log.d("AD_UTILS", "onClosed");
                // Closing without a choice stores false and applies no consent.
                AnalyticsTracker.setStartAppGdprDialogShown(activity, false);
            }
            @Override
            public void onAcceptAction() {
                Log.d("AD_UTILS", "onAcceptAction");
                // Accept and decline both store true before the choice is passed on.
                AnalyticsTracker.setStartAppGdprDialogShown(activity, true);
                AnalyticsTracker.applyConsent(activity, true);
            }
            @Override
            public void onDeclineAction() {
                Log.d("AD_UTILS", "onDeclineAction");
                AnalyticsTracker.setStartAppGdprDialogShown(activity, true);
                AnalyticsTracker.applyConsent(activity, false);
            }
            @Override
            public void onUpsellAction() {
                Log.d("AD_UTILS", "onUpsellAction");
                AnalyticsTracker.setStartAppGdprDialogShown(activity, false);
                // The upsell path needs the listener; with null, requireNonNull throws
                // NullPointerException here.
                Objects.requireNonNull(onClickListener);
                onClickListener.onClick(null);
            }
        });
        consentDialog.show();
    }

    private static void setStartAppConsent(Activity activity, boolean accepted) {
        // The consent is stamped with the current time in milliseconds.
        StartAppSDK.setUserConsent(activity, "pas", System.currentTimeMillis(), accepted);
    }

    private static void setVungleConsent(Vungle.Consent status) {
        Vungle.updateConsentStatus(status, "");
    }

    public static void applyConsent(Activity activity, boolean accepted) {
        setStartAppConsent(activity, accepted);
        // Accept maps to OPTED_IN and decline to OPTED_OUT; StartApp is updated first.
        setVungleConsent(accepted ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT);
    }
}

/* Stand-in for the Vungle SDK 6 (com.vungle.warren), which cannot run here. It starts, and every ad load answers no fill. */
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

public final class Vungle {
    private static boolean initialized;

    private Vungle() {
    }

    /** Initialisation finishes on the main thread. */
    public static void init(String appId, Context context, final InitCallback callback, VungleSettings settings) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            callback.onSuccess();
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onError(placementId, new VungleException("No fill")));
    }

    /** No ad is ever loaded, so none can play. */
    public static boolean canPlayAd(String placementId) {
        return false;
    }

    public static void playAd(final String placementId, AdConfig config, final PlayAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onError(placementId, new VungleException("No ad loaded")));
    }

    public static void updateConsentStatus(Consent status, String consentMessageVersion) {
    }

    public enum Consent {
        OPTED_IN,
        OPTED_OUT
    }
}

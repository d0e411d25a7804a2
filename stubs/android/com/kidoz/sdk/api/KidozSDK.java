/* Stand-in for the Kidoz SDK (com.kidoz.sdk.api), which cannot run here. It starts, and every ad load answers no offers. */
package com.kidoz.sdk.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.kidoz.sdk.api.interfaces.SDKEventListener;
import com.kidoz.sdk.api.ui_views.new_kidoz_banner.KidozBannerView;

public final class KidozSDK {
    private static SDKEventListener listener;

    private KidozSDK() {
    }

    public static void setSDKListener(SDKEventListener sdkListener) {
        listener = sdkListener;
    }

    /** Initialisation finishes on the main thread and is reported to the SDK listener. */
    public static void initialize(Activity activity, String publisherId, String securityToken) {
        // Always succeeds and ignores the ids; onInitError never fires.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onInitSuccess();
        });
    }

    public static KidozBannerView getKidozBanner(Activity activity) {
        return new KidozBannerView(activity);
    }
}

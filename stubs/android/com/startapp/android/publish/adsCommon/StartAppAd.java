/* Stand-in for the StartApp SDK (com.startapp), which cannot run here. It starts, and every ad load answers no fill. */
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd extends Ad {
    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    public boolean loadAd(final AdEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onFailedToReceiveAd(this);
        });
        return true;
    }

    public boolean showAd() {
        return false;
    }
}

/* Stand-in for the Vungle SDK 6 (com.vungle.warren), which cannot run here. It starts, and every ad load answers no fill. */
package com.vungle.warren;

import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

public final class Banners {
    private Banners() {
    }

    public static void loadBanner(final String placementId, AdConfig.AdSize size, final LoadAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onError(placementId, new VungleException("No fill")));
    }

    /** Null, as for any placement without a loaded banner. */
    public static VungleBanner getBanner(String placementId, AdConfig.AdSize size, PlayAdCallback callback) {
        return null;
    }
}

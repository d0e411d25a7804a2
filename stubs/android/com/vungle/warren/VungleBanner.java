/* Stand-in for the Vungle SDK 6 (com.vungle.warren), which cannot run here. It starts, and every ad load answers no fill. */
package com.vungle.warren;

import android.content.Context;
import android.widget.RelativeLayout;

/** Never made here: Banners.getBanner has no loaded banner to give. */
public class VungleBanner extends RelativeLayout {
    private VungleBanner(Context context) {
        super(context);
    }

    public void disableLifeCycleManagement(boolean disable) {
    }

    public void renderAd() {
    }
}

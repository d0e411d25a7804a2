/* Stand-in for the StartApp SDK (com.startapp), which cannot run here. It starts, and every ad load answers no fill. */
package com.startapp.android.publish.adsCommon.adListeners;

import com.startapp.android.publish.adsCommon.Ad;

public interface AdEventListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}

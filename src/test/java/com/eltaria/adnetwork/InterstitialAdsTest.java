/*
 * Robolectric test of InterstitialAds run against the local stub server. It loads an ad, polls the
 * main looper until isReady, calls show, and then builds the started InterstitialActivity itself.
 * It checks the exact order of listener events from load to back press.
 */
package com.eltaria.adnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.eltaria.adnetwork.callback.AdNetworkListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdsTest {

    /** The listener hears of the ad shown when it opens and of the ad closed when the user goes back. */
    @Test
    public void reportsShownOnOpenAndClosedOnBack() throws Exception {
        StubServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<>();
        InterstitialAds ads = new InterstitialAds(activity);
        ads.setListener(new AdNetworkListener() {
            public void onAdLoaded() { events.add("loaded"); }
            public void onLeftApplication() { events.add("left"); }
            public void onAdImpression() { events.add("shown"); }
            public void onAdClicked(String type) { events.add("clicked"); }
            public void onAdFailedToShow(String errCode) { events.add("failed"); }
            public void onAdClosed() { events.add("closed"); }
        });
        ads.loadAd();
        // Polls up to 100 rounds of 50 ms, about 5 s, running queued main-looper tasks each round
        // so callbacks posted there can arrive. If the ad never becomes ready, the loop just ends
        // and the assertions below fail.
        for (int i = 0; i < 100 && !ads.isReady(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        ads.show();
        // Robolectric only records the intent that show starts. The test takes that intent from
        // the host activity and builds InterstitialActivity with it. By the end of setup the
        // listener is expected to have heard shown, and no click or failure.
        Activity ad = Robolectric.buildActivity(InterstitialAds.InterstitialActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(Arrays.asList("loaded", "shown"), events);

        // Back alone must report closed and finish the ad activity.
        ad.onBackPressed();
        assertEquals(Arrays.asList("loaded", "shown", "closed"), events);
        assertTrue(ad.isFinishing());
    }
}

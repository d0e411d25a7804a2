/*
 * Robolectric test of InterstitialAdHelper falling back to the house interstitial. AdInitHelper is
 * run first with ids for five networks, plus the app's package under eltaria. Then the helper
 * requests an ad, and the test keeps calling show until it returns true. It builds
 * InterstitialActivity from the intent show started, checks its title and call-to-action texts,
 * and closes it with the close button.
 */
package com.eltaria.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.drarenor.transitworld.jaipur.R;
import com.eltaria.adnetwork.InterstitialAds;
import com.eltaria.utils.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdHelperTest {

    /** With the SDKs started (Kidoz allowed, Vungle ready) and none filling, the chain ends at the house interstitial. */
    @Test
    public void houseInterstitialShowsFullScreenAndCloses() throws Exception {
        StubServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppHelper.setUserCountry(activity, "IN");
        AppHelper.setUserCity(activity, "Jaipur");
        Map<String, String> ids = new HashMap<>();
        // Each network gets its own name as id; only eltaria carries the app's package instead.
        for (String key : new String[]{"amazon", "vungle", "mopub", "startapp", "kidoz"}) ids.put(key, key);
        ids.put("eltaria", "com.drarenor.transitworld.jaipur");
        // Initialization runs first, and the main looper is idled once, so work it posted has run
        // before the helper is made.
        new AdInitHelper(activity, ids).init(false, "Northbeam Studio", null);
        shadowOf(Looper.getMainLooper()).idle();

        InterstitialAdHelper helper = new InterstitialAdHelper(activity, ids);
        helper.requestAd();
        boolean shown = false;
        // show is retried up to 100 times, 50 ms apart, and the loop stops at the first true. If
        // show never returns true, assertTrue below fails.
        for (int i = 0; i < 100 && !shown; i++) {
            Thread.sleep(50);
            // Each round runs at most 20 pending main-looper tasks, and none if the looper is
            // already idle, before show is tried again. This advances queued work in bounded steps
            // rather than draining the looper.
            for (int task = 0; task < 20 && !shadowOf(Looper.getMainLooper()).isIdle(); task++)
                shadowOf(Looper.getMainLooper()).runOneTask();
            shown = helper.show();
        }

        assertTrue(shown);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity ad = Robolectric.buildActivity(InterstitialAds.InterstitialActivity.class, intent).setup().get();
        assertEquals("Delhi Transit", ((TextView) ad.findViewById(R.id.interstitial_title)).getText().toString());
        assertEquals("INSTALL", ((TextView) ad.findViewById(R.id.interstitial_cta)).getText().toString());
        // The close button, not back, must finish the ad activity.
        ad.findViewById(R.id.interstitial_close).performClick();
        assertTrue(ad.isFinishing());
    }
}

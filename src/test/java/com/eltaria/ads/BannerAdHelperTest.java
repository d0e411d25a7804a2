/*
 * Robolectric test of BannerAdHelper's fallback to its own house banner. The house banner layout
 * is inflated into a focus view inside the ad container, and the helper gets ids for three
 * networks that answer no fill here. Refreshing then starts, and the main looper is polled until
 * the banner icon has a drawable. The test checks that the focus view still leads the container,
 * that the first app from the stub server is shown, and that a click opens its web store page.
 */
package com.eltaria.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarenor.transitworld.jaipur.R;
import com.eltaria.adnetwork.action.AdClickAction;
import com.eltaria.utils.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BannerAdHelperTest {

    /** Every network answers no fill, so the chain ends at the house banner with the server's first app. No store app is installed: the web page opens. */
    @Test
    public void houseBannerShowsTheServersAppAndOpensItsStorePage() throws Exception {
        StubServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout adContainer = new RelativeLayout(activity);
        LinearLayout focusView = new LinearLayout(activity);
        // The banner views found by id below live inside focusView. focusView is the container's
        // only child before refreshing starts.
        LayoutInflater.from(activity).inflate(R.layout.eltaria_banner, focusView);
        adContainer.addView(focusView);
        activity.setContentView(adContainer);
        AppHelper.setUserCountry(activity, "IN");
        AppHelper.setUserCity(activity, "Jaipur");
        AdClickAction.configure(activity, "Northbeam Studio", "com.drarenor.transitworld.jaipur");
        // Each key names a network for the helper to try before falling back. The one-letter
        // values are only ids handed to it.
        Map<String, String> ids = new HashMap<>();
        ids.put("amazon", "a");
        ids.put("vungle", "v");
        ids.put("mopub", "m");

        new BannerAdHelper(activity, adContainer, focusView, ids).startRefresh();
        ImageView icon = activity.findViewById(R.id.banner_icon);
        // A non-null icon drawable marks the house banner as filled. Polling stops there, or after
        // 100 rounds of 50 ms.
        for (int i = 0; i < 100 && icon.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        // Whatever the chain did, the focus view must still be the container's first child.
        assertEquals(focusView, adContainer.getChildAt(0));
        assertEquals("Delhi Transit", ((TextView) activity.findViewById(R.id.banner_title)).getText().toString());
        activity.findViewById(R.id.banner_container).performClick();
        // The store intent is expected on the application's queue of started intents, not the
        // activity's.
        Intent store = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.drarenor.transitworld.delhi", store.getDataString());
    }
}

/*
 * Checks the ad banner's offline premium tile in a plain activity that holds the banner layout.
 * The loader fills the banner in the background, so the test waits until the icon has a drawable.
 * It then clicks the banner and checks that the listener hears "iap" once and that no activity is
 * started.
 */
package com.eltaria.adnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltaria.adnetwork.callback.AdNetworkListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdNetworkLoaderTest {

    /** The offline premium tile: a tap tells the listener "iap" (the home screen starts the purchase there) and opens nothing. */
    @Test
    public void premiumTileTapRoutesToThePurchase() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The loader looks its views up in the activity, so the banner layout must be its content
        // before load is called.
        activity.setContentView(LayoutInflater.from(activity).inflate(R.layout.eltaria_banner, null));
        final List<String> clicks = new ArrayList<>();
        AdNetworkLoader loader = new AdNetworkLoader(activity);
        loader.load(true, true);
        // The listener is set after load, yet the click below still reaches it; only clicks and
        // leaving the app are recorded.
        loader.setListener(new AdNetworkListener() {
            public void onAdLoaded() { }
            public void onLeftApplication() { clicks.add("left"); }
            public void onAdImpression() { }
            public void onAdClicked(String type) { clicks.add(type); }
            public void onAdFailedToShow(String errCode) { }
            public void onAdClosed() { }
        });
        ImageView icon = activity.findViewById(R.id.banner_icon);
        // Polls up to 100 times at 50 ms, idling the main looper until the icon is filled, which
        // shows the tile has been built.
        for (int i = 0; i < 100 && icon.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertEquals(activity.getString(R.string.premium_title), ((TextView) activity.findViewById(R.id.banner_title)).getText().toString());
        activity.findViewById(R.id.banner_container).performClick();
        assertEquals(Arrays.asList("iap"), clicks);
        // The tap must start no activity at the application level.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }
}

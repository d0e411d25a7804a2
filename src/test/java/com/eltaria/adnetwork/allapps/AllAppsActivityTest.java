/*
 * Robolectric test of AllAppsActivity. Country, city and the click-action configuration are saved
 * first, then the activity is opened with a DEVELOPER_NAME extra. It should take that name as its
 * title, list two apps in a fixed order, and turn a tap on a row into a store-page intent. Rows
 * appear only after queued main-looper work runs, so the test polls for them.
 */
package com.eltaria.adnetwork.allapps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltaria.adnetwork.R;
import com.eltaria.adnetwork.action.AdClickAction;
import com.eltaria.utils.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AllAppsActivityTest {

    /** The developer's other apps for this store and device, and a tap opens the app's store page. */
    @Test
    public void listsTheDevelopersAppsAndOpensTheTappedOne() throws Exception {
        StubServer.start();
        // Saved before the activity is built, so they are in place when it first fills its list.
        AppHelper.setUserCountry(RuntimeEnvironment.getApplication(), "IN");
        AppHelper.setUserCity(RuntimeEnvironment.getApplication(), "Jaipur");
        AdClickAction.configure(RuntimeEnvironment.getApplication(), "Northbeam Studio", "com.drarenor.transitworld.jaipur");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllAppsActivity.class)
                .putExtra("DEVELOPER_NAME", "Northbeam Studio");
        AllAppsActivity activity = Robolectric.buildActivity(AllAppsActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Up to 100 rounds of 50 ms, stopping once the RecyclerView holds a laid-out row. If
        // nothing arrives, the count assertion below fails with 0.
        for (int i = 0; i < 100 && list.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertEquals("Northbeam Studio", activity.getSupportActionBar().getTitle());
        // getChildCount counts laid-out rows, so this expects exactly two rows on screen, read in
        // order below.
        assertEquals(2, list.getChildCount());
        assertEquals("Delhi Transit", ((TextView) list.getChildAt(0).findViewById(R.id.app_title)).getText().toString());
        assertEquals("Mumbai Transit", ((TextView) list.getChildAt(1).findViewById(R.id.app_title)).getText().toString());
        // The tap on the second row is expected to start a view intent whose data is the store
        // page of that row's package. It is read from the activity's queue of started intents.
        list.getChildAt(1).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.drarenor.transitworld.mumbai",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}

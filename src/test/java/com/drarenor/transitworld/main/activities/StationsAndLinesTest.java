/*
 * Robolectric tests for the stations list, the lines list and a line's stop list. Stations are
 * opened at a point and checked for order by distance and for filtering by name. The filtered
 * count is polled because the filter answers after the text changes. A line tap opens the stop
 * list for a result, and picking a stop returns its coordinates. The static routes list of the
 * lines screen is replaced to feed the stop list a line whose stops cannot be found.
 */
package com.drarenor.transitworld.main.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.drarenor.transitworld.jaipur.R;
import com.drarenor.transitworld.main.data.OfflineDeparture;
import com.drarenor.transitworld.main.transit.Departures;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StationsAndLinesTest {

    /**
     * Sets the search text and polls up to 200 times at 10 ms until the adapter count matches;
     * populateItems then makes the ListView build its rows before the final check.
     */
    private static void filter(EditText search, ListView list, String text, int expected) throws InterruptedException {
        search.setText(text);
        for (int i = 0; i < 200 && list.getAdapter().getCount() != expected; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(list).populateItems();
        assertEquals(expected, list.getAdapter().getCount());
    }

    @Test
    public void stationsAreListedByDistanceAndFilteredByName() throws Exception {
        // The position is passed as double extras, not strings.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransitStationsListActivity.class)
                .putExtra("lat", 26.9240).putExtra("lng", 75.8260);
        Activity screen = Robolectric.buildActivity(TransitStationsListActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.transitMapItemList);
        assertEquals(12, list.getAdapter().getCount());
        // The two nearest stations come first, so this point lies closest to Badi Chaupar and next
        // to Chhoti Chaupar.
        assertEquals("Badi Chaupar", ((Departures) list.getAdapter().getItem(0)).name);
        assertEquals("Chhoti Chaupar", ((Departures) list.getAdapter().getItem(1)).name);

        EditText search = screen.findViewById(R.id.inputSearch);
        // Lower-case "chaupar" matches both Chaupar stations.
        filter(search, list, "chaupar", 2);
        filter(search, list, "no such stop", 0);
        // Clearing the text brings back all 12 stations.
        filter(search, list, "", 12);
    }

    @Test
    public void aLinesStopIsReturnedWithItsPlace() {
        Activity lines = Robolectric.buildActivity(TransitDeparturesListActivity.class).setup().get();
        ListView lineList = lines.findViewById(R.id.transitMapItemList);
        // A null view is allowed: the click is driven by position 2 alone.
        lineList.performItemClick(null, 2, 0);
        ShadowActivity.IntentForResult stopsIntent = shadowOf(lines).getNextStartedActivityForResult();
        // The stop list is started for a result, with 2012 as its request code.
        assertEquals(2012, stopsIntent.requestCode);

        // The stop list is built from the intent the lines screen started, so it shows the stops
        // of the line that was tapped.
        Activity stops = Robolectric.buildActivity(TransitDepartureStopListActivity.class, stopsIntent.intent).setup().get();
        ListView stopList = stops.findViewById(R.id.transitMapItemList);
        assertEquals(6, stopList.getAdapter().getCount());
        // Picking stop 1 finishes with RESULT_OK and the stop's coordinates as double extras "lat"
        // and "lon".
        stopList.performItemClick(null, 1, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(stops).getResultCode());
        assertEquals(26.9229, shadowOf(stops).getResultIntent().getDoubleExtra("lat", 0), 1e-9);
        assertEquals(75.8003, shadowOf(stops).getResultIntent().getDoubleExtra("lon", 0), 1e-9);
    }

    @Test
    public void aLineWhoseStopsAreNotFoundShowsAnEmptyList() {
        // The static list is replaced with one line whose stops are not found, so the stop list at
        // index 0 reads this line.
        TransitDeparturesListActivity.routes = new ArrayList<>(Collections.singletonList(
                new OfflineDeparture(0, "Bus", "", "Ghost line", "Nowhere", "X1,X2")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransitDepartureStopListActivity.class)
                .putExtra("depIndex", 0);
        Activity stops = Robolectric.buildActivity(TransitDepartureStopListActivity.class, intent).setup().get();
        // Reset right after the screen is built so later tests read the real lines again.
        TransitDeparturesListActivity.routes = null;

        assertEquals(0, ((ListView) stops.findViewById(R.id.transitMapItemList)).getAdapter().getCount());
    }
}

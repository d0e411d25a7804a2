/*
 * Checks the offline stop finder against the city database unzipped from the bundled asset. The
 * helper's readable database is stored in HomeActivity.database before the finder is called.
 * Stations and line colours come from DataLoader. Departures are asked for near one point at a
 * fixed weekday morning and evening, and once at a point with no stops near it.
 */
package com.drarenor.transitworld.main.transit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;

import com.drarenor.transitworld.main.HomeActivity;
import com.drarenor.transitworld.main.data.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import data.DataLoader;

@RunWith(RobolectricTestRunner.class)
public class OfflineStopFinderTest {

    /**
     * A bare Location with only the two coordinates set; the provider name is empty.
     */
    private static Location point(double lat, double lon) {
        Location location = new Location("");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    /**
     * A fixed day is used, so the expected schedule does not depend on when the test runs.
     */
    private static Date tuesday(int hour, int minute) {
        return new GregorianCalendar(2026, Calendar.MARCH, 10, hour, minute).getTime();
    }

    @Test
    public void nearbyStopsGetTheirDeparturesFromTheUnzippedDatabase() {
        Context context = RuntimeEnvironment.getApplication();
        // Unzipping the asset writes jaipur.db into the city's external files folder, which the
        // helper then opens.
        DataLoader.unzipAsset(context, "jaipur", "jaipur.zip");
        File db = new File(context.getExternalFilesDir("jaipur"), "jaipur.db");
        assertTrue(db.lastModified() > 1617732109440L);
        // The finder's departure lookups go through this static database, so it must be set before
        // the finder is called.
        HomeActivity.database = new DatabaseHelper(context, "jaipur").getReadableDatabase();
        ArrayList<Departures> stations = DataLoader.loadStations(context);
        HashMap<String, String> colors = DataLoader.loadLineColors(context);
        Location nearStation = point(26.9205, 75.7925);

        ArrayList<Departures> morning = OfflineStopFinder.findNearbyOfflineStops(nearStation, tuesday(8, 0), stations, colors);
        // Stops come back nearest first: the Railway Station, then Sindhi Camp.
        assertEquals("Railway Station", morning.get(0).name);
        assertEquals("Sindhi Camp", morning.get(1).name);
        Departure first = morning.get(0).departures.get(0);
        // The first morning departure is 8:02 on the Pink Line, two minutes after the time asked
        // for.
        assertEquals(tuesday(8, 2), first.realtime);
        assertEquals("Pink Line", first.line);

        ArrayList<Departures> evening = OfflineStopFinder.findNearbyOfflineStops(nearStation, tuesday(21, 0), stations, colors);
        // At 21:00 the first departure is 21:05 on AC-1, so the answer depends on the time of day.
        assertEquals(tuesday(21, 5), evening.get(0).departures.get(0).realtime);
        assertEquals("AC-1", evening.get(0).departures.get(0).line);

        // A point far from every stop gives an empty list.
        assertEquals(0, OfflineStopFinder.findNearbyOfflineStops(point(27.2, 76.2), tuesday(8, 0), stations, colors).size());
    }
}

/*
 * Drives the home screen in online mode and checks which stops its map markers carry. The server
 * is started through StubServer, the map is panned with HomeScreen, and the main looper is idled
 * until the markers match the wanted source and place. The first test checks the stop list, the
 * departure times, and the dialog each marker opens. The second test covers an empty server answer
 * and then a stopped server. The third test covers the offline button, which toggles the saved
 * mode.
 */
package com.drarenor.transitworld.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarenor.transitworld.jaipur.R;
import com.drarenor.transitworld.main.transit.Departure;
import com.drarenor.transitworld.main.transit.Departures;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubserver.StubServer;

/** The home screen in online mode against the stand-in transit server (the probe answers 204). */
@RunWith(RobolectricTestRunner.class)
public class HomeOnlineTest {
    /**
     * Runs after every test so that the next test finds the server running, even when the fallback
     * test stopped it.
     */
    @After
    public void restartServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void showsTheServersStopsAndDeparturesForTheMapCentreAndTimeAndEachMarkerOpensItsStop() throws Exception {
        StubServer.start();
        HomeActivity home = HomeScreen.start(true).get();
        GoogleMap map = HomeScreen.map(home);
        // Two days ahead at exactly 10:00:00.000; each stop's first departure must then fall in
        // the hour from 10:00 up to, but not including, 11:00.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_MONTH, 2);
        time.set(Calendar.HOUR_OF_DAY, 10);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        HomeScreen.pickTime(home, time);
        // Returns only once the markers are real-time and the first one is near this point, so the
        // checks below never read markers left from an earlier position.
        List<Departures> stops = showAt(map, 26.9196, 75.7880, true);

        assertEquals("Railway Station", stops.get(0).name);
        ListView rows = home.findViewById(R.id.lvExp);
        // The expandable list holds one row per marker, and its first row is the first marker's
        // stop.
        assertEquals(stops.size(), rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Railway Station", ((TextView) row.findViewById(R.id.station_name)).getText().toString());
        for (Departures stop : stops) {
            Departure first = stop.departures.get(0);
            assertFalse(first.realtime.before(time.getTime()));
            // 3600_000 ms is one hour; a departure at 10:59 passes, but one at 11:00 does not.
            assertTrue(first.realtime.getTime() - time.getTimeInMillis() < 3600_000);
        }
        for (Marker marker : map.getMarkers()) {
            map.clickMarker(marker);
            TextView name = ShadowDialog.getLatestDialog().findViewById(R.id.station_name);
            assertEquals(marker.getTitle(), name.getText().toString());
            TextView address = ShadowDialog.getLatestDialog().findViewById(R.id.stationAddress);
            // The stop's address fills in later than the name, so this waits for it before
            // reading.
            HomeScreen.idleUntil(() -> address.length() > 0);
            assertTrue(address.getText().toString().startsWith(marker.getTitle() + ", "));
            // Dismissed before the next marker is clicked, so each loop reads the dialog its own
            // marker opened.
            ShadowDialog.getLatestDialog().dismiss();
        }

        List<Departures> elsewhere = showAt(map, 26.9239, 75.8267, true);
        assertEquals("Badi Chaupar", elsewhere.get(0).name);
        // names keeps marker order, so this compares the two ordered lists of stop names.
        assertNotEquals(names(stops), names(elsewhere));
    }

    @Test
    public void anEmptyAnswerOrAStoppedServerFallsBackToTheDatabase() throws Exception {
        StubServer.start();
        HomeActivity home = HomeScreen.start(true).get();
        GoogleMap map = HomeScreen.map(home);
        TextView title = home.findViewById(R.id.drawerName);
        showAt(map, 26.9196, 75.7880, true);

        // Panned on before the first answer came: the later, empty search is the one shown.
        HomeScreen.pan(map, 26.9239, 75.8267);
        // Posted to the main looper, so this second pan runs inside the idling below, before the
        // first pan's answer is shown.
        new Handler(Looper.getMainLooper()).post(() -> HomeScreen.pan(map, 27.5, 76.5));
        HomeScreen.idleUntil(() -> map.getMarkers().isEmpty());
        assertTrue(map.getMarkers().isEmpty());
        // Although the server answered, an empty answer still gives the title the offline suffix.
        assertEquals(home.getString(R.string.title_activity_departures_list) + home.getString(R.string.offline), title.getText().toString());
        // No offline toast is shown, because the server did answer.
        assertFalse(ShadowToast.showedToast(home.getString(R.string.toast_displaying_offline_data)));

        StubServer.stop();
        // With the server stopped, the same point now yields database stops, whose realTime flag
        // is false, and the offline toast appears.
        List<Departures> stops = showAt(map, 26.9196, 75.7880, false);
        assertEquals("Railway Station", stops.get(0).name);
        assertTrue(ShadowToast.showedToast(home.getString(R.string.toast_displaying_offline_data)));
    }

    @Test
    public void theOfflineButtonSwitchesBetweenDatabaseAndServerAndIsSaved() throws Exception {
        StubServer.start();
        HomeActivity home = HomeScreen.start(true).get();
        GoogleMap map = HomeScreen.map(home);
        showAt(map, 26.9196, 75.7880, true);
        View toggle = home.findViewById(R.id.offlineButton);

        // Switching to offline mode redraws the markers from the database and saves the mode,
        // which AppLogger then reads back as false.
        toggle.performClick();
        HomeScreen.idleUntil(() -> !shown(map, true));
        assertFalse(AppLogger.isOnlineMode(home));
        assertTrue(shown(map, false));

        // A second click restores online mode and brings back real-time markers.
        toggle.performClick();
        HomeScreen.idleUntil(() -> shown(map, true));
        assertTrue(AppLogger.isOnlineMode(home));
        assertTrue(shown(map, true));
    }

    /** Pans to the point and returns the stops of the markers once they come from the server or the database. */
    private static List<Departures> showAt(GoogleMap map, double lat, double lon, boolean online) {
        HomeScreen.moveTo(map, lat, lon);
        // idleUntil gives up after its rounds without failing, so the assert below is what fails
        // when the markers never arrive.
        HomeScreen.idleUntil(() -> shown(map, online) && near(map, lat, lon));
        assertTrue(shown(map, online));
        List<Departures> stops = new ArrayList<>();
        for (Marker marker : map.getMarkers()) stops.add((Departures) marker.getTag());
        return stops;
    }

    /** Markers are shown and all come from the server (real time) or all from the database. */
    private static boolean shown(GoogleMap map, boolean online) {
        // One marker whose realTime flag differs from the wanted source is enough to return false.
        for (Marker marker : map.getMarkers())
            if (((Departures) marker.getTag()).realTime != online) return false;
        // An empty map counts as not shown, so a cleared map never satisfies a wait.
        return !map.getMarkers().isEmpty();
    }

    private static boolean near(GoogleMap map, double lat, double lon) {
        Departures first = (Departures) map.getMarkers().get(0).getTag();
        // Callers evaluate this only after shown is true, so at least one marker exists; 0.002
        // degrees of latitude is about 220 m, so a stop at 26.9205 counts as near 26.9196.
        return Math.abs(first.lat - lat) < 0.002 && Math.abs(first.lon - lon) < 0.002;
    }

    private static List<String> names(List<Departures> stops) {
        List<String> names = new ArrayList<>();
        for (Departures stop : stops) names.add(stop.name);
        return names;
    }
}

/*
 * Tests the home screen working from its bundled database. Departures near the map centre are
 * computed for the time chosen in the picker, shown as list rows and map markers, and opened in a
 * stop dialog. openHome builds home through HomeScreen before each test and keeps its controller,
 * activity and map. pick drives the date-and-time dialog, and awaitLoad waits for the progress bar
 * to hide before rows are read. Other tests feed picks from the stations and line-stops screens
 * back through onActivityResult, move the map far from the city, reload, advance the clock and
 * simulate device locations.
 */
package com.drarenor.transitworld.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.drarenor.transitworld.jaipur.R;
import com.drarenor.transitworld.main.activities.TransitDepartureStopListActivity;
import com.drarenor.transitworld.main.activities.TransitStationsListActivity;
import com.drarenor.transitworld.main.departures.StationListAdapter;
import com.drarenor.transitworld.main.transit.Departure;
import com.drarenor.transitworld.main.transit.Departures;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/** The home screen offline: nearby departures from the bundled database, the picker, a stop's dialog, picks coming back. */
@RunWith(RobolectricTestRunner.class)
public class HomeOfflineTest {
    /** A made-up point 595 m from Ram Nagar and 684 m from Civil Lines, every other stop over 2 km away. */
    private static final double NEAR_LAT = 26.9025, NEAR_LON = 75.7740;

    /**
     * Kept so a test can pause and resume the same home activity.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private GoogleMap map;

    @Before
    public void openHome() {
        // refreshPaused is static, so it is reset before each test instead of carrying over a
        // value from the last one.
        HomeActivity.refreshPaused = false;
        controller = HomeScreen.start(false);
        home = controller.get();
        map = HomeScreen.map(home);
    }

    /**
     * Fixed dates a day apart in the default time zone; wednesday is used where the next departure
     * rolls past midnight.
     */
    private static Date tuesday(int hour, int minute) {
        return new GregorianCalendar(2026, Calendar.MARCH, 10, hour, minute).getTime();
    }

    private static Date wednesday(int hour, int minute) {
        return new GregorianCalendar(2026, Calendar.MARCH, 11, hour, minute).getTime();
    }

    private ListView list() {
        return home.findViewById(R.id.lvExp);
    }

    /**
     * Each row is a Departures object holding a stop's name, address and upcoming departures.
     */
    private Departures row(int position) {
        return (Departures) list().getAdapter().getItem(position);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Compared to a millionth of a degree, about 0.1 m, because the camera target is a double.
     */
    private void assertCentredAt(double lat, double lon) {
        assertEquals(lat, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(lon, map.getCameraPosition().target.longitude, 1e-6);
    }

    /** Waits until the departures load has ended: the progress bar is hidden again. */
    private void awaitLoad() {
        View progress = home.findViewById(R.id.progressBar);
        // Idles the main looper until the bar is no longer visible; reading rows earlier could see
        // the previous load.
        HomeScreen.idleUntil(() -> progress.getVisibility() != View.VISIBLE);
    }

    private void awaitFirstDeparture(Date time) {
        awaitLoad();
        // The first departure of the first row, which is the nearest stop.
        assertEquals(time, row(0).departures.get(0).realtime);
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        // A null text matches any view of the type; otherwise the view is cast to TextView, so
        // text may only be given for TextView types such as Button.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the time picker, sets the date and time on its wheels and taps OK, or taps "leave now" for null. */
    private void pick(Date date) {
        home.findViewById(R.id.timeSetupView).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // null stands for "leave now", which has its own button.
        if (date == null) {
            find(dialog, Button.class, home.getString(R.string.leave_now)).performClick();
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            SingleDateAndTimePicker picker = find(dialog, SingleDateAndTimePicker.class, null);
            // The date and time wheels are set separately from fields of one Calendar, in the same
            // default time zone that tuesday and wednesday use.
            picker.datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            picker.timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            picker.timePicker.setMinute(calendar.get(Calendar.MINUTE));
            find(dialog, Button.class, home.getString(R.string.ok)).performClick();
        }
        // Idles so the dialog's choice is applied before the caller waits for the load.
        HomeScreen.idle();
    }

    @Test
    public void homeOpensWithMapListDrawerAndButtons() {
        assertNotNull(map);
        assertTrue(list().getAdapter() instanceof StationListAdapter);
        // Home, work, offline, reload and the time view must all be visible at start.
        for (int id : new int[]{R.id.homeButton, R.id.workButton, R.id.offlineButton, R.id.reloadButton, R.id.timeSetupView}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        // The title is the departures title followed directly by the offline suffix.
        assertEquals(home.getString(R.string.title_activity_departures_list) + home.getString(R.string.offline), text(home, R.id.drawerName));

        ((DrawerLayout) home.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
        HomeScreen.idle();
        ListView menu = home.findViewById(R.id.navList);
        // Stations is the tenth item from the end, with or without the premium entry first.
        assertEquals(MenuItem.MENU_STATIONS, menu.getAdapter().getItem(menu.getAdapter().getCount() - 10));
        assertEquals(MenuItem.MENU_ABOUT, menu.getAdapter().getItem(menu.getAdapter().getCount() - 1));
    }

    @Test
    public void nearbyStopsAndMarkersFollowThePickedTimeAndLeaveNowResets() {
        // Centred on this point, only the two nearby stops are listed.
        HomeScreen.moveTo(map, NEAR_LAT, NEAR_LON);
        pick(tuesday(8, 0));
        // At 8:00 Ram Nagar's first departure is 8:03 and Civil Lines' is 8:05; rows go nearer
        // first, 595 m before 684 m, and the markers follow the same order.
        awaitFirstDeparture(tuesday(8, 3));
        assertEquals(2, list().getAdapter().getCount());
        assertEquals("Ram Nagar", row(0).name);
        assertEquals("Pink Line", row(0).departures.get(0).line);
        assertEquals("Civil Lines", row(1).name);
        assertEquals(tuesday(8, 5), row(1).departures.get(0).realtime);
        List<Marker> markers = map.getMarkers();
        assertEquals(2, markers.size());
        assertEquals("Ram Nagar", ((Departures) markers.get(0).getTag()).name);
        assertEquals("Civil Lines", ((Departures) markers.get(1).getTag()).name);

        // A new time reloads the rows for it.
        pick(tuesday(21, 0));
        // Ram Nagar's last bus and metro left before nine: its next one is Wednesday's first metro.
        awaitFirstDeparture(wednesday(6, 0));
        assertEquals(tuesday(21, 10), row(1).departures.get(0).realtime);
        assertEquals("9A", row(1).departures.get(0).line);

        // Taken before "leave now" is picked, so every departure loaded afterwards must be at or
        // after it.
        Date now = new Date();
        pick(null);
        awaitLoad();
        assertEquals(home.getString(R.string.leave_now), text(home, R.id.departureTimeText));
        // With "leave now" the date label is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.departureDateText).getVisibility());
        for (Departure departure : row(0).departures) {
            assertTrue(!departure.realtime.before(now));
        }
    }

    @Test
    public void markerAndListRowOpenTheStopsDepartures() {
        // Here the time is picked before the map moves, and the same first departure results.
        pick(tuesday(8, 0));
        HomeScreen.moveTo(map, NEAR_LAT, NEAR_LON);
        awaitFirstDeparture(tuesday(8, 3));

        // Marker one is Civil Lines, following the order checked in the previous test.
        map.clickMarker(map.getMarkers().get(1));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Civil Lines", text(dialog, R.id.station_name));
        assertEquals("Ajmer Road, Civil Lines", text(dialog, R.id.stationAddress));
        assertEquals("684 m", text(dialog, R.id.walkDistance));
        ListView departures = dialog.findViewById(R.id.depList);
        // populateItems makes Robolectric create the list's child views so getChildAt returns
        // rows.
        shadowOf(departures).populateItems();
        assertEquals("Pink Line", text(departures.getChildAt(0), R.id.symbol));
        // Times are compared in the home screen's own format, so the check doesn't depend on how
        // that format renders.
        assertEquals(HomeActivity.getTimeFormat().format(tuesday(8, 5)), text(departures.getChildAt(0), R.id.departureTime));
        assertEquals("Mansarovar", text(departures.getChildAt(0), R.id.ptDirection));
        assertEquals(HomeActivity.getTimeFormat().format(tuesday(8, 6)), text(departures.getChildAt(1), R.id.departureTime));
        assertEquals("Badi Chaupar", text(departures.getChildAt(1), R.id.ptDirection));
        dialog.findViewById(R.id.closeButton).performClick();

        // Clicking a list row opens the same kind of dialog as a marker, here for Ram Nagar.
        shadowOf(list()).populateItems();
        list().getChildAt(0).performClick();
        dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Ram Nagar", text(dialog, R.id.station_name));
        assertEquals("Ajmer Road, Ram Nagar", text(dialog, R.id.stationAddress));
        // The walk distance is shown in whole metres from the map centre.
        assertEquals("595 m", text(dialog, R.id.walkDistance));
        departures = dialog.findViewById(R.id.depList);
        shadowOf(departures).populateItems();
        assertEquals(HomeActivity.getTimeFormat().format(tuesday(8, 3)), text(departures.getChildAt(0), R.id.departureTime));
    }

    @Test
    public void farFromEveryStopShowsNoResultsAndGoReturnsToTheCity() {
        // A point far from every stop.
        HomeScreen.moveTo(map, 27.5, 76.5);
        Button go = home.findViewById(R.id.goButton);
        // The go button shows only once the empty load has finished, so the test waits for it.
        HomeScreen.idleUntil(() -> go.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, go.getVisibility());
        assertEquals(home.getString(R.string.no_results) + "\n" + home.getString(R.string.move_map_around), text(home, R.id.dataMessageText));
        assertEquals(0, list().getAdapter().getCount());
        assertEquals(0, map.getMarkers().size());

        go.performClick();
        HomeScreen.idleUntil(() -> list().getAdapter().getCount() > 0);
        // Go recentres the map on the city point from the lat and lng string resources.
        assertCentredAt(Double.parseDouble(home.getString(R.string.lat)), Double.parseDouble(home.getString(R.string.lng)));
        assertEquals(View.GONE, go.getVisibility());
        assertTrue(list().getAdapter().getCount() > 0);
    }

    @Test
    public void reloadAndTheMinuteTickRecomputeFromTheDatabase() {
        pick(tuesday(8, 0));
        HomeScreen.moveTo(map, NEAR_LAT, NEAR_LON);
        awaitFirstDeparture(tuesday(8, 3));

        // Clearing the first row's departures in memory means a first departure seen afterwards
        // must have been recomputed.
        row(0).departures.clear();
        home.findViewById(R.id.reloadButton).performClick();
        awaitFirstDeparture(tuesday(8, 3));

        row(0).departures.clear();
        // Advancing the main looper by 60 s fires the minute tick, which must recompute the rows
        // just as reload does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        awaitFirstDeparture(tuesday(8, 3));
    }

    @Test
    public void picksFromStationsAndLineStopsComeBackWithThatPlacesDepartures() {
        // With no active network, search opens the stations list for a result with request code
        // 1979.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(home).clickMenuItem(R.id.searchButton);
        ShadowActivity.IntentForResult sent = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1979, sent.requestCode);
        Activity stations = Robolectric.buildActivity(TransitStationsListActivity.class, sent.intent).setup().get();
        // The pick's result intent is read from the stations shadow and handed to home by hand.
        shadowOf(stations).setIsTaskRoot(false);
        ListView stationList = stations.findViewById(R.id.transitMapItemList);
        // Row 3 is the picked stop; its address shows on the marker label at once, and its name
        // must become the first row.
        Departures picked = (Departures) stationList.getAdapter().getItem(3);
        stationList.performItemClick(null, 3, 0);
        home.onActivityResult(1979, Activity.RESULT_OK, shadowOf(stations).getResultIntent());
        // Only then does the address of the map centre replace it.
        assertEquals(picked.address, text(home, R.id.locationMarkertext)); // until the map centre's address comes
        HomeScreen.idleUntil(() -> list().getAdapter().getCount() > 0 && picked.name.equals(row(0).name));
        assertEquals(picked.name, row(0).name);

        // Line 2 is the AC-1 bus towards Narayan Singh Circle; its fourth stop is Ajmeri Gate.
        Intent line = new Intent(home, TransitDepartureStopListActivity.class).putExtra("depIndex", 2);
        // depIndex 2 selects the line; the stop list's pick comes back through the same 1979 code.
        Activity stops = Robolectric.buildActivity(TransitDepartureStopListActivity.class, line).setup().get();
        ((ListView) stops.findViewById(R.id.transitMapItemList)).performItemClick(null, 3, 0);
        home.onActivityResult(1979, Activity.RESULT_OK, shadowOf(stops).getResultIntent());
        // The marker label shows the picked stop's address.
        assertEquals("MI Road", text(home, R.id.locationMarkertext));
        HomeScreen.idleUntil(() -> list().getAdapter().getCount() > 0 && "Ajmeri Gate".equals(row(0).name));
        assertEquals("Ajmeri Gate", row(0).name);
        assertTrue(!row(0).departures.isEmpty());
    }

    @Test
    public void theMapFollowsTheDeviceAgainAfterPauseAndResume() {
        // Fixes fed through the location shadow reach the home screen, and the camera follows each
        // one.
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        feed(locations, 26.9196, 75.7880);
        assertCentredAt(26.9196, 75.7880);

        // After pause and resume, a new fix must still move the map, so updates have to resume
        // along with the screen.
        controller.pause();
        HomeScreen.idle();
        controller.resume();
        HomeScreen.idle();
        feed(locations, 26.9239, 75.8267);
        assertCentredAt(26.9239, 75.8267);
    }

    /**
     * Stamps the fix with the current time; idling afterwards delivers it and moves the camera.
     */
    private static void feed(LocationManager locations, double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(location);
        HomeScreen.idle();
    }
}

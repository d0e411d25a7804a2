/*
 * Checks the home and work buttons and the route planner launches from the home screen. Saved
 * places are cleared, both in storage and in the static HomeActivity.savedPlaces, before each
 * test. Then home and work are set through the dialog, the activity is destroyed, and the test
 * checks that the reopened screen starts the planner with the stored places. The second test
 * follows the map centre, the device location, and the centre pin into the planner intent's
 * extras.
 */
package com.drarenor.transitworld.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.drarenor.transitworld.jaipur.R;
import com.drarenor.transitworld.main.saved.SavedItemList;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeSavedPlacesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The static field outlives an activity, so it is nulled here; otherwise a list left by an
     * earlier test would stay in use.
     */
    @Before
    public void setUp() throws Exception {
        StubServer.start();
        AppLogger.saveSavedItems(context, new SavedItemList());
        HomeActivity.savedPlaces = null;
    }

    @Test
    public void homeAndWorkSetThroughTheDialogSurviveARestartAndOpenThePlannerToThem() {
        ActivityController<HomeActivity> controller = HomeScreen.start(true);
        HomeActivity home = controller.get();
        HomeScreen.moveTo(HomeScreen.map(home), 26.9160, 75.8063);
        awaitCentre(home, "Panch Batti");

        // The home dialog opens prefilled with the map centre's name and address, on two lines.
        Dialog dialog = dialog(home, R.id.homeButton);
        AutoCompleteTextView input = dialog.findViewById(R.id.homeLocationTextView);
        assertEquals("Panch Batti\nMI Road, Jaipur", input.getText().toString());
        // A one-element array, because the observer cannot change a local int.
        int[] answers = {0};
        input.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                answers[0]++;
            }
        });
        HomeScreen.idleUntil(() -> answers[0] > 0); // the places server's answer to the prefilled text
        dialog.findViewById(R.id.clearButton).performClick();
        // Picking a suggestion replaces the text with the place title alone.
        HomeScreen.pick(input, "chandpole", "Chandpole");
        assertEquals("Chandpole", input.getText().toString());
        dialog.findViewById(R.id.doneButton).performClick();
        dialog(home, R.id.workButton).findViewById(R.id.doneButton).performClick(); // the map centre, as prefilled

        // Destroying the activity and clearing the static list makes the new activity read the
        // places back from storage.
        controller.pause().stop().destroy();
        HomeActivity.savedPlaces = null;
        home = HomeScreen.start(true).get();
        // With a home place saved, this button starts the planner directly instead of opening the
        // dialog.
        home.findViewById(R.id.homeButton).performClick();
        assertEquals("Chandpole;26.9262;75.8081", extras(planner(home), "destinationPlaceName", "destinationPlaceLat", "destinationPlaceLng"));
        home.findViewById(R.id.workButton).performClick();
        // The double 26.9160 prints as 26.916, which is why the expected text drops the trailing
        // zero.
        assertEquals("Panch Batti;26.916;75.8063", extras(planner(home), "destinationPlaceName", "destinationPlaceLat", "destinationPlaceLng"));
    }

    @Test
    public void routeButtonStartsAtTheMapCentreAndTheCentrePinRoutesFromTheDeviceToIt() {
        // Opened in offline mode, with no device location yet.
        HomeActivity home = HomeScreen.start(false).get();
        GoogleMap map = HomeScreen.map(home);
        HomeScreen.moveTo(map, 26.9160, 75.8063);
        awaitCentre(home, "Panch Batti");
        shadowOf(home).clickMenuItem(R.id.routePlannerButton);
        // The start is the map centre with its two-line label; the destination name is empty, and
        // my-location is unavailable.
        assertEquals("Panch Batti\nMI Road, Jaipur;26.916;75.8063;;false",
                extras(planner(home), "startPlaceName", "startPlaceLat", "startPlaceLng", "destinationPlaceName", "isMyLocationAvailable"));

        Location device = new Location(LocationManager.GPS_PROVIDER);
        device.setLatitude(26.9196);
        device.setLongitude(75.7880);
        // Placing the device at Railway Station moves the map centre there too, as the wait below
        // shows.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(device);
        awaitCentre(home, "Railway Station");
        View pin = home.findViewById(R.id.centerMarkerGetDirection);
        assertEquals(View.GONE, pin.getVisibility()); // the map centre is the device's place
        HomeScreen.moveTo(map, 26.9239, 75.8267);
        awaitCentre(home, "Badi Chaupar");
        assertEquals(View.VISIBLE, pin.getVisibility());
        // The planner then starts from the device, labelled with the your_location string (75.7880
        // prints as 75.788), and goes to the centre's place.
        pin.performClick();
        assertEquals(home.getString(R.string.your_location) + ";26.9196;75.788;true;Badi Chaupar;Johari Bazar, Jaipur;26.9239;75.8267",
                extras(planner(home), "startPlaceName", "startPlaceLat", "startPlaceLng", "isMyLocationAvailable",
                        "destinationPlaceName", "destinationAddress", "destinationPlaceLat", "destinationPlaceLng"));
    }

    /** Waits until the home screen shows the name that the geocoding service gave the map centre. */
    private static void awaitCentre(HomeActivity home, String name) {
        TextView centre = home.findViewById(R.id.locationMarkertext);
        // The trailing newline means the whole first line must equal the name, not just begin with
        // it.
        HomeScreen.idleUntil(() -> centre.getText().toString().startsWith(name + "\n"));
        assertTrue(centre.getText().toString(), centre.getText().toString().startsWith(name + "\n"));
    }

    private static Dialog dialog(HomeActivity home, int button) {
        home.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The route planner's intent that the home screen started last. */
    private static Intent planner(HomeActivity home) {
        // getNextStartedActivity removes the intent it returns, so each call after a click reads
        // that click's intent.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(RoutePlannerActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String extras(Intent intent, String... keys) {
        StringBuilder values = new StringBuilder();
        for (String key : keys)
            values.append(values.length() == 0 ? "" : ";").append(intent.getExtras().get(key));
        return values.toString();
    }
}

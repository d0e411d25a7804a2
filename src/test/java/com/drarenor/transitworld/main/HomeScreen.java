package com.drarenor.transitworld.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.amplitude.api.Amplitude;
import com.drarenor.transitworld.jaipur.R;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

import data.DataLoader;

/** Test helper: opens the home screen as the start flow leaves it, and moves its map as a person would. */
final class HomeScreen {
    private HomeScreen() {
    }

    /** The database unpacked, location allowed, online mode as given; the map is ready when this returns. */
    static ActivityController<HomeActivity> start(boolean onlineMode) {
        Application app = RuntimeEnvironment.getApplication();
        // The database must be unpacked before the activity opens it.
        DataLoader.unzipAsset(app, "jaipur", "jaipur.zip");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AppLogger.setOnlineMode(app, onlineMode);
        Amplitude.getInstance().setOffline(true); // its events stay on this machine

        // setup() takes the activity through create, start and resume; the idle that follows runs
        // the work they posted.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        return controller;
    }

    static GoogleMap map(HomeActivity home) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) home.getSupportFragmentManager().findFragmentByTag("map")).getMapAsync(m -> map[0] = m);
        idleUntil(() -> map[0] != null);
        return map[0];
    }

    /** Pans the map so its centre is at the point; the camera-idle listener fires as after a drag. */
    static void moveTo(GoogleMap map, double lat, double lon) {
        pan(map, lat, lon);
        idle();
    }

    /** Pans the map; its camera-idle listener fires when the main looper next runs. */
    static void pan(GoogleMap map, double lat, double lon) {
        // Zoom is fixed at 16 for every pan, so the visible area around each point is the same.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(lat, lon)).zoom(16).build()));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    static void idleUntil(BooleanSupplier condition) {
        // 500 rounds of 20 ms sleep give ten seconds plus idle time. On timeout this returns
        // without failing, so callers assert afterwards.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        // One more idle runs anything posted by whatever made the condition true.
        idle();
    }

    /**
     * Types into the field and, once the places server has answered, taps the dropdown's row with
     * the title, as a person picks a suggestion; returns the row. Robolectric gives the window no
     * focus, so the field's own showDropDown opens the list that the answer would open.
     */
    static View pick(AutoCompleteTextView field, String typed, String title) {
        field.requestFocus();
        field.setText(typed);
        PlaceAutoCompleteAdapter places = (PlaceAutoCompleteAdapter) field.getAdapter();
        // Waits until the first suggestion is the wanted title, not an answer to an earlier text.
        idleUntil(() -> places.getCount() > 0 && title.equals(places.getPlace(0).getTitle()));
        field.showDropDown();
        idle();
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // Only rows already laid out as children are searched. A title further down the list is
        // not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.contentEquals(((TextView) row.findViewById(R.id.autoCompleteItem)).getText())) {
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                idle();
                return row;
            }
        }
        throw new AssertionError("No suggestion " + title + " for " + typed);
    }

    /** Opens the departure time picker, sets the time and presses OK. */
    static void pickTime(HomeActivity home, Calendar time) {
        home.findViewById(R.id.timeSetupView).performClick();
        // The first child of the dialog's content holds both the picker and the OK button.
        ViewGroup dialog = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < dialog.getChildCount(); i++) {
            View child = dialog.getChildAt(i);
            if (child instanceof SingleDateAndTimePicker) {
                SingleDateAndTimePicker picker = (SingleDateAndTimePicker) child;
                // The values come straight from Calendar fields, where MONTH is zero-based
                // (January is 0).
                picker.datePicker.updateDate(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
                picker.timePicker.setHour(time.get(Calendar.HOUR_OF_DAY));
                picker.timePicker.setMinute(time.get(Calendar.MINUTE));
            } else if (child instanceof Button && home.getString(R.string.ok).contentEquals(((Button) child).getText())) {
                child.performClick();
            }
        }
        idle();
    }

    /** Installed more than five minutes ago and opened for the fifth time: the home screen's ad gates are passed. */
    static void pastAdGates() {
        Application app = RuntimeEnvironment.getApplication();
        // 6 * 60 * 1000 = 360,000 ms, one minute past the five-minute gate.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = System.currentTimeMillis() - 6 * 60 * 1000L;
        // Counts only up to 5, so a count already at 5 or more is left as it is.
        for (int i = AppLogger.getSessionCount(app); i < 5; i++) AppLogger.incrementSessionCount(app);
    }
}

package com.drarenor.transitworld.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import data.DataLoader;

/** Test helper: opens the home screen as the start flow leaves it, and moves its map as a person would. */
final class HomeScreen {
    private HomeScreen() {
    }

    /** The database unpacked, location allowed, online mode as given; the map is ready when this returns. */
    static ActivityController<HomeActivity> start(boolean onlineMode) {
        Application app = RuntimeEnvironment.getApplication();
        DataLoader.unzipAsset(app, "jaipur", "jaipur.zip");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AppLogger.setOnlineMode(app, onlineMode);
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
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(lat, lon)).zoom(16).build()));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        idle();
    }

    /** Installed more than five minutes ago and opened for the fifth time: the home screen's ad gates are passed. */
    static void pastAdGates() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = System.currentTimeMillis() - 6 * 60 * 1000L;
        for (int i = AppLogger.getSessionCount(app); i < 5; i++) AppLogger.incrementSessionCount(app);
    }
}

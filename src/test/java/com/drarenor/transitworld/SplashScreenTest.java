/*
 * Runs the splash activity under Robolectric in two cases. On a first start the location
 * permission is already granted, the bundled database is unpacked to external files, a session is
 * counted, and three onboarding taps lead to the home screen and mark onboarding done in shared
 * preferences. On a later start onboarding is already done, the permission request goes out, and a
 * denial still leads home. Both tests share the application object and a helper that checks the
 * next started activity is the home screen.
 */
package com.drarenor.transitworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.drarenor.transitworld.main.AppLogger;
import com.drarenor.transitworld.main.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    /**
     * Robolectric's application for the current test; each test sets its permissions or
     * preferences before the splash is built.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartUnpacksTheDatabaseShowsOnboardingThenOpensHome() {
        // Granting the permission up front means no permission request is started, which is why
        // nothing is started before onboarding.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        // A non-empty database file in the external files folder shows the bundled data was
        // unpacked during setup.
        assertTrue(new File(app.getExternalFilesDir("jaipur"), "jaipur.db").length() > 0);
        assertEquals(1, AppLogger.getSessionCount(app));
        // Nothing is started yet: with onboarding not done, the splash stays on its pages.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Three pages: each tap on the found button moves on, and idling the main looper runs the
        // posted page change before the next tap.
        for (int page = 0; page < 3; page++) {
            Launcher.findButton(splash.getWindow().getDecorView()).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertHomeStarted(splash);
        // This flag, written after the last page, is what the second test sets by hand to skip
        // onboarding.
        assertTrue(app.getSharedPreferences("ON_BOARDING", Context.MODE_PRIVATE).getBoolean("IS_ONBOARDING_DONE", false));
    }

    @Test
    public void laterStartGoesStraightHomeAndDeniedPermissionStillGoesOn() {
        // commit writes synchronously, so the flag is stored before the activity is built.
        app.getSharedPreferences("ON_BOARDING", Context.MODE_PRIVATE).edit().putBoolean("IS_ONBOARDING_DONE", true).commit();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Without a granted permission the splash asks for it, and Robolectric records the request
        // as a started activity with this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());

        // A denial fed straight to the callback with request code 1 still moves on to home.
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertHomeStarted(splash);
    }

    /**
     * Reads the next started intent, so each call consumes one; it must name the home activity and
     * the splash must be finishing.
     */
    private static void assertHomeStarted(SplashScreen splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}

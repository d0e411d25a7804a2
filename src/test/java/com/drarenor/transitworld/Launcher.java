/*
 * Starts the app's launch activity under Robolectric and follows the activities it starts, for at
 * most five hops, printing the visible text of each screen. Onboarding screens are tapped through
 * before the next started activity is taken. On the last activity it feeds a location fix at the
 * city's default coordinates, idles for about three seconds, lays the window out again, prints it
 * and writes target/screen.png.
 */
package com.drarenor.transitworld;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.amplitude.api.Amplitude;
import com.drarenor.transitworld.jaipur.R;
import com.onboarder.OnboarderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The README's start command: launches the app in its host (Robolectric) as Android would, follows
 * the activities it starts, prints what each screen shows and saves the last one as a PNG.
 * Not a test of anything.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Amplitude.getInstance().setOffline(true); // analytics events stay on this machine
        // The person allows location when Android asks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        // Each hop builds the activity the previous intent names with that intent, so its extras
        // reach onCreate; the loop ends when nothing new was started or after five hops.
        for (int hop = 0; intent != null && hop < 5; hop++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            // Twenty idles let the screen's posted work run before its text is printed.
            for (int i = 0; i < 20; i++) shadowOf(Looper.getMainLooper()).idle();
            System.out.println("=== " + type.getName() + " (" + activity.getTitle() + ")");
            print(activity.getWindow().getDecorView(), "");
            if (activity instanceof OnboarderActivity) finishOnboarding(activity);
            // getNextStartedActivity takes the earliest started intent not yet taken, so after
            // onboarding this follows what its taps started.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // Null only when the package has no launch intent, so no hop ran.
        if (activity == null) return;
        // The device reports where it is (the city's default place), as its location provider would.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(Double.parseDouble(activity.getString(R.string.lat)));
        here.setLongitude(Double.parseDouble(activity.getString(R.string.lng)));
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(here);
        // 150 rounds of idling with 20 ms sleeps give about three seconds of real time for work on
        // other threads to post its results back to the main thread.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        // Measuring and laying out again at the current size gives views changed by the fix their
        // final bounds before printing and drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        System.out.println("=== after a location fix");
        print(activity.getWindow().getDecorView(), "");
        screenshot(activity);
    }

    /** Taps the onboarding pages' button until the last page's finish button has been pressed. */
    private static void finishOnboarding(Activity activity) {
        // At most ten pages; the walk stops early once the activity is finishing, which the last
        // page's button is expected to cause.
        for (int page = 0; page < 10 && !activity.isFinishing(); page++) {
            Button button = findButton(activity.getWindow().getDecorView());
            // A page without any button ends the walk.
            if (button == null) return;
            System.out.println("  [tap] " + button.getText());
            button.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            if (!activity.isFinishing()) print(activity.getWindow().getDecorView(), "");
        }
    }

    /** The first button of the view tree, in layout order. */
    static Button findButton(View view) {
        // Depth first in child order, so the first button found is the earliest in the layout.
        if (view instanceof Button) return (Button) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = findButton(((ViewGroup) view).getChildAt(i));
                if (button != null) return button;
            }
        return null;
    }

    private static void print(View view, String indent) {
        // A hidden view skips its whole subtree; each level adds two spaces of indent.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only non-empty text prints, and buttons are TextViews, so their labels print too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }

    private static void screenshot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Math.max keeps the bitmap at least 1 by 1, since createBitmap throws on a zero size when
        // the window has no size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the directory the run starts in.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}

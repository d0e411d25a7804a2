/*
 * Startup screen for the transit app. On creation it counts the session, subscribes notifications
 * to topics chosen by the device language, and asks for location access only when neither fine nor
 * coarse location is held. Every path then meets in proceedToNextScreen, which first makes sure
 * the city database is extracted and then shows either the three onboarding pages or HomeActivity.
 * The onboarding flag lives in the ON_BOARDING shared preferences and is set only when the finish
 * button is pressed, so a user who leaves mid-onboarding sees it again on the next launch.
 */
package com.drarenor.transitworld;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.eltaria.widgets.SweetAlert.SweetAlertDialog;
import com.onboarder.OnboarderActivity;
import com.onboarder.OnboarderPage;
import com.drarenor.transitworld.jaipur.R;
import com.drarenor.transitworld.main.AppLogger;
import com.drarenor.transitworld.main.HomeActivity;

import data.DataLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import notifications.NotificationHelper;

public class SplashScreen extends OnboarderActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static String[] allPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Both location permissions are requested together under request code 1, which
     * onRequestPermissionsResult uses to resume startup.
     */
    private static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Holds this activity and is set first in onCreate; showLocationRationale casts it back to
     * Activity, so it must be assigned before any permission flow starts.
     */
    private Context activity;

    /**
     * The explanation dialog appears only when Android says a rationale should be shown for fine
     * location; otherwise the system prompt is shown directly. In both branches startup continues
     * from a callback rather than from here.
     */
    private void requestLocationPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            showLocationRationale();
        } else {
            ActivityCompat.requestPermissions(this, locationPermissions, 1);
        }
    }

    private void showLocationRationale() {
        // The dialog cannot be cancelled by back or outside taps, so the user must choose: confirm
        // asks for the permission again, and close goes straight on with location still denied.
        SweetAlertDialog dialog = new SweetAlertDialog(this,
                3)
                .setTitleText(getString(R.string.permission_required))
                .setContentText(getString(R.string.permission_rationale_location))
                .setConfirmText(getString(R.string.ok))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissAlert();

                        // Continue with asking location permission.
                        ActivityCompat.requestPermissions(SplashScreen.this,
                                locationPermissions,
                                1);
                    }
                })
                .setCancelText(getString(R.string.close))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissAlert();
                        proceedToNextScreen();
                    }
                });
        dialog.setCancelable(false);
        // Skips the dialog once the activity is finishing, since there is no longer a screen to
        // show it over.
        if (!((Activity) activity).isFinishing()) {
            dialog.show();
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Startup proceeds for request code 1 whatever the grant results are, so a denied location
        // permission never blocks the app; other codes go to the superclass.
        switch (requestCode) {
            case 1:
                proceedToNextScreen();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        AppLogger.incrementSessionCount(this);
        // Any language other than the configured default becomes en. For example, a device
        // language of fr that differs from defaultLang yields the topics all, all_en and
        // jaipur_en.
        String language = Locale.getDefault().getLanguage();
        if (language != null && !language.isEmpty()) {
            if (!language.equals(getString(R.string.defaultLang))) {
                language = "en";
            }
        }
        NotificationHelper.initialize(
                getPackageName(),
                R.drawable.map_box_shot,
                Arrays.asList("all", "all_" + language, "jaipur_" + language)
        );

        // The request is made only when both fine and coarse location are denied; holding either
        // one is enough to go straight on.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                ) {
            requestLocationPermission();
        } else {
            proceedToNextScreen();
        }
    }

    private void proceedToNextScreen() {
        // The city id doubles as the database name, so the file checked is <city_id>.db inside the
        // external files directory named after the same id. This runs on every start, before
        // onboarding or home.
        ensureDatabase(getString(R.string.city_id));
        if (!isOnboardingDone()) {
            showOnboarding();
        } else {
            launchHomeActivity();
        }
    }

    private void ensureDatabase(String fileName) {
        final String cityId = getString(R.string.city_id);
        File file = new File(getExternalFilesDir(cityId), fileName + ".db");
        // Extract the bundled database when it is missing or older than the given timestamp.
        if (!file.exists() || file.lastModified() < 1617732109440L) {
            // Unpacks <fileName>.zip for this city; nothing else here creates the .db file, so it
            // is expected to come out of this archive.
            DataLoader.unzipAsset(this, cityId, fileName + ".zip");
        }
    }

    private void launchHomeActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        // finish drops the splash screen from the back stack, so pressing back from home leaves
        // the app instead of returning here.
        finish();
    }

    /**
     * Page titles and descriptions are literal English strings, unlike the dialog and button
     * texts, which come from resources.
     */
    private void showOnboarding() {
        final List<OnboarderPage> pages = new ArrayList<>();

        pages.add(
                createOnboardingPage("Time table", "Offline and Online in your city and nearby!",
                        R.drawable.ic_schedules
                )
        );
        pages.add(
                createOnboardingPage("Routes with fare", "Intermediate stops and local fare (available in limited locations).",
                        R.drawable.ic_route
                )
        );
        pages.add(
                createOnboardingPage("Network map", "Pre-downloaded public network maps and fare charts.",
                        R.drawable.ic_map
                )
        );

        setFinishButtonTitle(getString(R.string.go));
        shouldDarkenButtonsLayout(true);
        // With skip hidden, the finish button is the only way out of onboarding, and it is what
        // records onboarding as done.
        setSkipButtonHidden();
        setOnboardPagesReady(pages);
    }
    /**
     * Helper method to create a new {@link OnboarderPage}
     */
    private OnboarderPage createOnboardingPage(String title, String description, int image) {

        // Colors are passed as resource ids, while text sizes go through dpToPixels with this
        // context.
        OnboarderPage myPage = new OnboarderPage(title, description, image);
        myPage.setBackgroundColor(R.color.black_transparent_image);
        myPage.setTitleColor(R.color.white);
        myPage.setDescriptionColor(R.color.grey_200);
        myPage.setTitleTextSize(dpToPixels(8, this));
        myPage.setDescriptionTextSize(dpToPixels(6, this));
        return myPage;
    }

    @Override
    public void onFinishButtonPressed() {
        // The flag is saved before home is launched, so the next start skips onboarding; apply
        // writes it to disk asynchronously.
        setOnboardingDone(true);
        launchHomeActivity();
    }

    private boolean isOnboardingDone() {
        SharedPreferences preferences = getSharedPreferences("ON_BOARDING", Context.MODE_PRIVATE);
        // Returns false when nothing has been stored, as on a first install, which sends the user
        // through onboarding.
        return preferences.getBoolean("IS_ONBOARDING_DONE", false);
    }

    private void setOnboardingDone(boolean isOnboardingDone) {
        SharedPreferences preferences = getSharedPreferences("ON_BOARDING", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("IS_ONBOARDING_DONE", isOnboardingDone).apply();
    }
}

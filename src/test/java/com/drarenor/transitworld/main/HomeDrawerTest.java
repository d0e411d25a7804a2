/*
 * Drives the home screen's navigation drawer under Robolectric: its rows and version label, the
 * screens and store pages its items start, the about and privacy dialogs, feedback, history
 * clearing, and the rating prompt after route searches. Each test starts home through HomeScreen,
 * opens the drawer with openDrawer and picks an item with select, then reads Robolectric's record
 * of started activities and the latest dialog. Firebase events are checked against a count taken
 * before the action, so events from earlier steps don't count. Amplitude is set offline before
 * each test, and its local database is read back by reflection.
 */
package com.drarenor.transitworld.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.amplitude.api.Amplitude;
import com.drarenor.transitworld.jaipur.R;
import com.drarenor.transitworld.main.activities.TransitDeparturesListActivity;
import com.drarenor.transitworld.main.activities.TransitStationsListActivity;
import com.drarenor.transitworld.main.saved.PlaceType;
import com.drarenor.transitworld.main.saved.SavedItem;
import com.drarenor.transitworld.main.saved.SavedItemList;
import com.drarenor.transitworld.main.saved.SavedPlace;
import com.drarenor.transitworld.main.saved.SavedRoute;
import com.eltaria.adnetwork.allapps.AllAppsActivity;
import com.eltaria.widgets.SweetAlert.SweetAlertDialog;
import com.eltaria.widgets.rating.RatingDialog;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeDrawerTest {
    /**
     * Robolectric's application, used for the package name, string resources and stored saved
     * items.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Tests read this instance's logged event names and their parameter bundles by index.
     */
    private final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(null);

    @Before
    public void offlineAmplitude() {
        // The real Amplitude client keeps its events in its database and never uploads them.
        Amplitude.getInstance().setOffline(true);
    }

    @Test
    public void drawerListsItsItemsAndTheVersion() {
        HomeActivity home = openDrawer(HomeScreen.start(true).get());
        ListView list = home.findViewById(R.id.navList);

        // The row count matches MenuItem.getCityMenus(false); the premium offer comes first and
        // About last.
        assertEquals(MenuItem.getCityMenus(false).size(), list.getAdapter().getCount());
        assertEquals("Go premium", rowTitle(list, 0));
        assertEquals("About", rowTitle(list, list.getAdapter().getCount() - 1));
        assertEquals("V 3.20-46", ((TextView) home.findViewById(R.id.versionName)).getText().toString());
    }

    @Test
    public void itemsStartTheirScreensAndTheStore() {
        HomeActivity home = openDrawer(HomeScreen.start(true).get());
        // Each call selects one item and consumes one started intent, so every item must start
        // exactly one activity or the following checks read the wrong intent.
        assertStarts(home, MenuItem.MENU_STATIONS, TransitStationsListActivity.class);
        assertStarts(home, MenuItem.MENU_DEPARTURES, TransitDeparturesListActivity.class);
        assertStarts(home, MenuItem.MENU_TRANSIT_MAPS, TransitMapListActivity.class);
        assertStarts(home, MenuItem.MENU_TARIFF, TariffPlanListActivity.class);
        // The more-apps screen receives the developer name as an extra.
        assertEquals("Northbeam Studio",
                assertStarts(home, MenuItem.MENU_EXPLORE_MORE, AllAppsActivity.class).getStringExtra("DEVELOPER_NAME"));

        // Rating opens the store through a market URI built from this package's name.
        select(home, MenuItem.MENU_RATE_US);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    @Test
    public void aboutShowsAppDeveloperAndPrivacyLink() {
        select(openDrawer(HomeScreen.start(true).get()), MenuItem.MENU_ABOUT);
        // getLatestAlertDialog returns the last alert shown, so it is read right after the
        // selection.
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();

        assertTrue(about.isShowing());
        assertEquals("Jaipur Transit", shadowOf(about).getTitle().toString());
        String message = shadowOf(about).getMessage().toString();
        assertTrue(message, message.contains("Northbeam Studio"));
        assertTrue(message, message.contains(app.getString(R.string.privacy_policy_url)));
    }

    @Test
    public void privacyShowsThePolicyLinkAndThePurchaseOnceOffered() {
        ActivityController<HomeActivity> controller = HomeScreen.start(true);
        controller.pause().resume(); // back on the home screen, the product's details are loaded
        // The privacy dialog built after that resume carries the purchase as its neutral button.
        select(openDrawer(controller.get()), MenuItem.MENU_PRIVACY);
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();

        // The dialog's view is a TextView with Spanned text; its first URLSpan must be the privacy
        // policy URL resource.
        Spanned text = (Spanned) ((TextView) shadowOf(privacy).getView()).getText();
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(app.getString(R.string.privacy_policy_url), links[0].getURL());
        assertEquals("Go premium", privacy.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
    }

    @Test
    public void feedbackWithTextIsLoggedAndThankedAndEmptyOnlyCloses() {
        HomeActivity home = openDrawer(HomeScreen.start(true).get());
        // Baseline size of the logged events; later checks count from it.
        int logged = analytics.getLoggedEvents().size();

        // Sending with an empty message closes the dialog without logging anything.
        Dialog empty = feedbackDialog(home);
        empty.findViewById(R.id.sendButton).performClick();
        assertFalse(empty.isShowing());
        assertEquals(logged, analytics.getLoggedEvents().size());

        Dialog feedback = feedbackDialog(home);
        ((EditText) feedback.findViewById(R.id.feedbackMessage)).setText("Wrong direction ");
        feedback.findViewById(R.id.sendButton).performClick();
        assertFalse(feedback.isShowing());
        assertUserFeedback(logged, "Wrong direction");
        // The thank-you dialog is the latest dialog after sending.
        SweetAlertDialog thanks = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
        assertEquals("Thank you!", ((TextView) thanks.findViewById(android.R.id.title)).getText().toString());
    }

    @Test
    public void clearHistoryKeepsHomeAndWorkAndSaysSo() {
        HomeActivity home = openDrawer(HomeScreen.start(true).get());
        // Two places typed home and work, one untyped place and a route between them; clearing
        // must keep only the typed two.
        SavedPlace homePlace = place("Railway Station", 26.9196, 75.7880, PlaceType.HOME);
        SavedPlace workPlace = place("Badi Chaupar", 26.9239, 75.8267, PlaceType.WORK);
        SavedPlace other = place("Chandpole", 26.9262, 75.8081, PlaceType.NONE);
        // savedPlaces is static, so it is replaced with a known list of four items before the
        // clear action runs on it.
        HomeActivity.savedPlaces = new SavedItemList();
        HomeActivity.savedPlaces.add(SavedItem.fromPlace(homePlace));
        HomeActivity.savedPlaces.add(SavedItem.fromPlace(workPlace));
        HomeActivity.savedPlaces.add(SavedItem.fromPlace(other));
        HomeActivity.savedPlaces.add(SavedItem.fromRoute(SavedRoute.create(homePlace, other, null)));

        select(home, MenuItem.MENU_CLEAR_HISTORY);

        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("History cleared", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Loading the stored list with a fresh Gson shows the two kept items were also saved to
        // storage, not only left in memory.
        SavedItemList kept = AppLogger.loadSavedItems(app, new Gson());
        assertEquals(2, HomeActivity.savedPlaces.size());
        assertEquals(2, kept.size());
        // Kept items are looked up by their home and work types, and their names match what was
        // saved.
        assertEquals("Railway Station", AppLogger.getHomePlace(kept).getName());
        assertEquals("Badi Chaupar", AppLogger.getWorkPlace(kept).getName());
    }

    @Test
    public void lowRatingAfterARouteSearchAsksForFeedbackAndLogsIt() {
        HomeActivity home = HomeScreen.start(true).get();
        int logged = analytics.getLoggedEvents().size();
        RatingDialog rating = ratingPrompt(home);

        ((RatingBar) find(rating.getWindow().getDecorView(), RatingBar.class)).setRating(2);
        // The two-star rating set above makes the feedback field visible.
        EditText text = (EditText) find(rating.getWindow().getDecorView(), EditText.class);
        assertEquals(View.VISIBLE, text.getVisibility());
        text.setText("Too few buses");
        // Submit is found by its label, since the dialog's buttons are reached without ids.
        clickButton(rating, R.string.rating_dialog_submit);

        // The rating dialog's feedback is logged as the same UserFeedback event that the drawer's
        // form produces.
        assertFalse(rating.isShowing());
        assertUserFeedback(logged, "Too few buses");
    }

    @Test
    public void highRatingAfterARouteSearchOpensTheStore() {
        HomeActivity home = HomeScreen.start(true).get();
        RatingDialog rating = ratingPrompt(home);

        ((RatingBar) find(rating.getWindow().getDecorView(), RatingBar.class)).setRating(5);

        // Five stars close the dialog without a submit tap and open the store page; the started
        // intent is read from the application's shadow.
        assertFalse(rating.isShowing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString()
                .endsWith("details?id=" + app.getPackageName()));
    }

    @Test
    public void homeStartLogsItsSessionToAmplitudeAndFirebase() throws Exception {
        // The session event can be written after start returns, so the loop below polls the
        // database every 50 ms for up to 100 tries, about five seconds.
        int amplitudeBefore = amplitudeEvents("OnStartNewSession");
        int loggedBefore = analytics.getLoggedEvents().size();

        HomeScreen.start(true);
        for (int i = 0; i < 100 && amplitudeEvents("OnStartNewSession") == amplitudeBefore; i++)
            Thread.sleep(50);

        assertEquals(amplitudeBefore + 1, amplitudeEvents("OnStartNewSession"));
        // lastIndexOf finds the newest session event; it must come after the baseline, and its
        // AppName parameter is the city.
        int session = analytics.getLoggedEvents().lastIndexOf("OnStartNewSession");
        assertTrue(session >= loggedBefore);
        assertEquals("jaipur", analytics.getLoggedParams(session).getString("AppName"));
        // No Amplitude log at error level or above may appear during the start.
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            assertFalse(item.msg, item.tag.startsWith("com.amplitude") && item.type >= Log.ERROR);
    }

    /**
     * Opens without animation and idles, so the drawer list is ready before items are read.
     */
    private static HomeActivity openDrawer(HomeActivity home) {
        ((DrawerLayout) home.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
        HomeScreen.idle();
        return home;
    }

    /**
     * Clicks each adapter position holding this very MenuItem object; performItemClick goes
     * through the list's listener, and idling then runs any posted work.
     */
    private static void select(HomeActivity home, MenuItem item) {
        ListView list = home.findViewById(R.id.navList);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == item)
                list.performItemClick(null, i, 0);
        HomeScreen.idle();
    }

    /**
     * Returns the intent so callers can check its extras.
     */
    private static Intent assertStarts(HomeActivity home, MenuItem item, Class<? extends Activity> screen) {
        select(home, item);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Builds a fresh row view from the adapter instead of reading a laid-out child, so the list
     * need not be drawn.
     */
    private static String rowTitle(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    private static Dialog feedbackDialog(HomeActivity home) {
        select(home, MenuItem.MENU_FEEDBACK);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * The feedback event must be the only one logged after the baseline, with the message in
     * FeedbackMessage.
     */
    private void assertUserFeedback(int loggedBefore, String message) {
        assertEquals(loggedBefore + 1, analytics.getLoggedEvents().size());
        assertEquals("UserFeedback", analytics.getLoggedEvents().get(loggedBefore));
        Bundle params = analytics.getLoggedParams(loggedBefore);
        assertEquals(message, params.getString("FeedbackMessage"));
    }

    /** The prompt shows on every third return from the route planner. */
    private static RatingDialog ratingPrompt(HomeActivity home) {
        // Each result uses request code 1405; idling after each one lets home handle it before the
        // next arrives.
        for (int i = 0; i < 3; i++) {
            home.onActivityResult(1405, Activity.RESULT_OK, null);
            HomeScreen.idle();
        }
        RatingDialog rating = (RatingDialog) ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        return rating;
    }

    private static SavedPlace place(String name, double lat, double lon, PlaceType type) {
        // The same string fills the first two arguments, and the place is then given its type.
        SavedPlace place = SavedPlace.create(name, name, null, new LatLng(lat, lon));
        place.setPlaceType(type);
        return place;
    }

    /**
     * Depth-first search that returns the first view of the type, or null when there is none.
     */
    private static View find(View view, Class<? extends View> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Clicks every touchable TextView whose text equals the label, so two buttons with the same
     * label would both be clicked.
     */
    private static void clickButton(Dialog dialog, int text) {
        String label = dialog.getContext().getString(text);
        for (View view : dialog.getWindow().getDecorView().getTouchables())
            if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) view.performClick();
    }

    /**
     * Events of this type in the Amplitude client's database, "com.amplitude.api" (0 before it starts).
     * The client keeps the database of the first test that started it in this JVM: ask it for its file.
     */
    private static int amplitudeEvents(String type) throws Exception {
        // Reads Amplitude's private dbHelper and its file by reflection; a null helper, a null
        // file or a missing file means nothing was written yet, so the count is zero.
        Object helper = ReflectionHelpers.getField(Amplitude.getInstance(), "dbHelper");
        File file = helper == null ? null : ReflectionHelpers.getField(helper, "file");
        if (file == null || !file.exists()) return 0;
        // Checks that the reflected file is the client's database before querying it.
        assertEquals("com.amplitude.api", file.getName());
        int count = 0;
        // Opened read-only; each row's event column is parsed as JSON and its event_type compared.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT event FROM events", null)) {
            while (cursor.moveToNext())
                if (type.equals(new JSONObject(cursor.getString(0)).getString("event_type"))) count++;
        }
        return count;
    }
}

/*
 * Robolectric tests that drive the route planner screen from the intent the home screen would
 * send, through suggestions, route results, the time picker, the no-routes dialog and the
 * saved-items list. Each test builds the activity and waits for its background route request by
 * polling the progress bar while idling the main looper. It then reads the outcome from views the
 * results adapter inflates on demand. Saved places and routes are written through AppLogger before
 * the screen opens and read back through it afterwards, so the checks cover what was persisted and
 * not only what is on screen. Dialogs are reached through ShadowDialog's latest dialog and
 * searched recursively for pickers and for buttons by their label.
 */
package com.drarenor.transitworld.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.drarenor.transitworld.jaipur.R;
import com.drarenor.transitworld.main.saved.PlaceType;
import com.drarenor.transitworld.main.saved.SavedItem;
import com.drarenor.transitworld.main.saved.SavedItemList;
import com.drarenor.transitworld.main.saved.SavedPlace;
import com.drarenor.transitworld.main.saved.SavedRoute;
import com.eltaria.widgets.SweetAlert.SweetAlertDialog;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RoutePlannerActivityTest {
    // Bundled stops: Chandpole and Panch Batti share no line.
    private static final String RAILWAY = "Railway Station;26.9196;75.7880",
            CHANDPOLE = "Chandpole;26.9262;75.8081", PANCH_BATTI = "Panch Batti;26.9160;75.8063",
            AMBER_FORT = "Amber Fort;26.9855;75.8513";
    /**
     * Application context used to build intents and to save and reload the items that the planner
     * screen shares with AppLogger.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // savedPlaces is static and so outlives a single test in the same process; clearing it
        // keeps one test's saved list from showing up in the next.
        HomeActivity.savedPlaces = null;
    }

    @Test
    public void placesPickedFromTheDropdownsShowTheirNamesAndTheRouteWithItsFare() throws Exception {
        RoutePlannerActivity activity = open(RAILWAY, null);
        AutoCompleteTextView start = activity.findViewById(R.id.startLocation), destination = activity.findViewById(R.id.destination);
        // Types a query into the start field and picks the matching suggestion; the returned row
        // is the picked suggestion's view, whose second line holds the address.
        View row = HomeScreen.pick(start, "sindhi", "Sindhi Camp");
        assertEquals("Station Road, Sindhi Camp", text(row, R.id.autoCompleteAddress));
        assertEquals("Sindhi Camp", start.getText().toString());
        destination.requestFocus();
        destination.setText("sindhi c"); // the fields share the adapter: its suggestions stay until the new answer
        // No looper idle here, so the count is read while the answer for "sindhi c" may still be
        // pending; an empty adapter would mean the earlier suggestions were dropped too soon.
        Thread.sleep(200);
        assertTrue(((PlaceAutoCompleteAdapter) destination.getAdapter()).getCount() > 0);
        HomeScreen.pick(destination, "ajmeri", "Ajmeri Gate");
        assertEquals("Ajmeri Gate", destination.getText().toString());

        View summary = route(activity);
        // The first route is walk, one AC-1 ride, walk, read from the summary row's segment chips
        // in order.
        assertEquals(Arrays.asList("walk", "AC-1", "walk"), segments(summary));
        assertTrue(text(summary, R.id.timeAndCostInfo).endsWith(" (\u20B910)"));
        ExpandableListView results = activity.findViewById(R.id.routeResults);
        // Child 0 of group 0 is the first step of the first route, here the opening walk.
        View walk = results.getExpandableListAdapter().getChildView(0, 0, false, null, results);
        // A walking step has no stops to list, so its view-stops button is hidden.
        assertEquals(View.GONE, walk.findViewById(R.id.viewStopsButton).getVisibility());
        walk.findViewById(R.id.previewButton).performClick();
        // Preview opens a dialog that repeats the summary's time-and-cost text exactly.
        assertEquals(text(summary, R.id.timeAndCostInfo), text(decor(), R.id.timeAndCostInfo));
        walk.findViewById(R.id.shareButton).performClick();
        // Share starts a chooser, so the real ACTION_SEND intent is the one wrapped in the
        // chooser's EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must name the start, the ride as line, arrow and stop, and a fare line
        // that ends in a newline.
        assertTrue(text, text.contains("Sindhi Camp") && text.contains("AC-1 \u2192 Narayan Singh Circle")
                && text.contains(activity.getString(R.string.fare) + ": \u20B910\n"));

        start.setText("Sindhi Camp Road"); // typed by hand: no start place until a suggestion is picked
        // With no picked start place the button must not leave a request running: the progress bar
        // stays hidden.
        activity.findViewById(R.id.getRoutesButton).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.routeProgressBar).getVisibility());
    }

    @Test
    public void pairWithNoCommonLineWalksAndAnArriveTimeIsSentAsOneUntilLeaveNow() throws Exception {
        RoutePlannerActivity activity = open(CHANDPOLE, PANCH_BATTI);
        // With no common line the only route offered is a single walk.
        assertEquals(Collections.singletonList("walk"), segments(route(activity)));

        Calendar arrive = Calendar.getInstance();
        // The arrive time is set for tomorrow so it always lies in the future, whatever time the
        // test runs.
        arrive.add(Calendar.DAY_OF_MONTH, 1);
        activity.findViewById(R.id.timeSetupView).performClick();
        click(activity.getString(R.string.time_picker_arrive));
        // The picker is searched for in the dialog's view tree because the test holds no reference
        // to it.
        SingleDateAndTimePicker picker = (SingleDateAndTimePicker) find(decor(), v -> v instanceof SingleDateAndTimePicker);
        picker.datePicker.updateDate(arrive.get(Calendar.YEAR), arrive.get(Calendar.MONTH), arrive.get(Calendar.DAY_OF_MONTH));
        picker.timePicker.setHour(10);
        picker.timePicker.setMinute(0);
        click(activity.getString(R.string.ok));
        activity.findViewById(R.id.getRoutesButton).performClick();
        // In arrive mode the chosen time is the route's end time, formatted with the activity's
        // own time format.
        assertEquals(RoutePlannerActivity.getTimeFormat().format(picker.getDate()), text(route(activity), R.id.endTime));

        activity.findViewById(R.id.timeSetupView).performClick();
        click(activity.getString(R.string.leave_now));
        // now is taken just before the request, so the start time shown must format the same as
        // this moment.
        Date now = new Date();
        activity.findViewById(R.id.getRoutesButton).performClick();
        assertEquals(RoutePlannerActivity.getTimeFormat().format(now), text(route(activity), R.id.startTime));
    }

    @Test
    public void destinationWithNoRouteShowsTheNoRoutesDialogOnceForTheLastRequestAndNoneAfterLeaving() throws Exception {
        // The controller is kept so the activity can be destroyed later in the test.
        ActivityController<RoutePlannerActivity> controller = Robolectric.buildActivity(RoutePlannerActivity.class, plan(CHANDPOLE, AMBER_FORT)).setup();
        RoutePlannerActivity activity = controller.get();
        route(activity);
        // A route request with no result must show the no-routes dialog and keep the results list
        // hidden.
        assertTrue(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.routeResults).getVisibility());

        activity.findViewById(R.id.getRoutesButton).performClick();
        // Two quick requests: only the last one's answer may show a dialog, so the shown count
        // goes from 1 to 2, not 3.
        activity.findViewById(R.id.getRoutesButton).performClick();
        route(activity);
        // Sleep and idle give any late answer to the first of the two requests time to arrive and
        // be dropped.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        activity.findViewById(R.id.getRoutesButton).performClick();
        // The request is still running when the activity is destroyed; its answer must show no
        // dialog, so the count stays at 2.
        controller.destroy();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void secondRouteFromAStartWithoutAnAddressIsSavedToo() throws Exception {
        for (String destination : new String[]{PANCH_BATTI, RAILWAY}) {
            Intent intent = plan(CHANDPOLE, destination);
            // Without the address extra the start has no address; the second route from that same
            // start must still be saved as its own item.
            intent.removeExtra("startPlaceAddress");
            route(Robolectric.buildActivity(RoutePlannerActivity.class, intent).setup().get());
        }
        // Two planned routes give two saved items.
        assertEquals(2, AppLogger.loadSavedItems(context, new Gson()).size());
    }

    @Test
    public void savedPlaceRenameSetAsWorkAndDeleteSurviveReload() {
        save(SavedItem.fromPlace(place(CHANDPOLE)), SavedItem.fromPlace(place(PANCH_BATTI)), SavedItem.fromPlace(place(RAILWAY)));
        // Only a start is given, so the screen opens on the saved-items list built from the three
        // places just stored.
        ListView list = open(RAILWAY, null).findViewById(R.id.savedObjectItemList);

        // Row 0 gets a custom name through the name options and the custom name field.
        Dialog dialog = edit(list, 0);
        ((RadioGroup) dialog.findViewById(R.id.placeNameOptions)).check(R.id.setCustomNameOption);
        ((EditText) dialog.findViewById(R.id.customNameText)).setText("Old town");
        dialog.findViewById(R.id.doneButton).performClick();
        dialog = edit(list, 1);
        ((RadioGroup) dialog.findViewById(R.id.placeNameOptions)).check(R.id.setAsWorkOption);
        dialog.findViewById(R.id.doneButton).performClick();
        // Deleting row 2 leaves two items, which the reload below checks.
        edit(list, 2).findViewById(R.id.deleteButton).performClick();

        SavedItemList reloaded = AppLogger.loadSavedItems(context, new Gson());
        assertEquals(2, reloaded.size());
        // The place set as work is found again by getWorkPlace after a reload from storage.
        assertEquals("Panch Batti", AppLogger.getWorkPlace(reloaded).getName());
        // After the reload the renamed place is at index 1 and its display name is the custom
        // text.
        assertEquals("Old town", reloaded.get(1).getSavedPlace().getDisplayName(context));
    }

    @Test
    public void renamedSavedRouteKeepsItsNameAfterReload() {
        // The route is saved with an empty alias, so the name typed in the edit dialog is the only
        // alias it can have.
        save(SavedItem.fromRoute(SavedRoute.create(place(CHANDPOLE), place(PANCH_BATTI), "")));
        Dialog dialog = edit(open(RAILWAY, null).findViewById(R.id.savedObjectItemList), 0);
        ((EditText) dialog.findViewById(R.id.customNameText)).setText("To the office");
        dialog.findViewById(R.id.doneButton).performClick();

        // The typed name is persisted as the route's alias, not just shown in the list.
        assertEquals("To the office", AppLogger.loadSavedItems(context, new Gson()).get(0).getSavedRoute().getAlias());
    }

    @Test
    public void clearHistoryBeforeTheSavedListWasLoadedKeepsHomeAndWork() {
        SavedPlace home = place(RAILWAY), work = place(PANCH_BATTI);
        home.setPlaceType(PlaceType.HOME);
        work.setPlaceType(PlaceType.WORK);
        save(SavedItem.fromPlace(home), SavedItem.fromPlace(work), SavedItem.fromPlace(place(CHANDPOLE)));
        // A bare AppCompatActivity is passed, so HomeActivity.savedPlaces is still null when
        // history is cleared; the stored list alone decides what survives.
        AppLogger.showClearHistoryDialog(Robolectric.setupActivity(AppCompatActivity.class));

        SavedItemList reloaded = AppLogger.loadSavedItems(context, new Gson());
        // Of the three saved places only home and work remain, each still found by its type.
        assertEquals(2, reloaded.size());
        assertEquals("Railway Station", AppLogger.getHomePlace(reloaded).getName());
        assertEquals("Panch Batti", AppLogger.getWorkPlace(reloaded).getName());
    }

    @Test
    public void durationRoundedUpToTheHourReadsAsAnHour() {
        // 3585 is 15 short of 3600; once rounded up it must read exactly as a full hour does.
        assertEquals(AppLogger.formatDuration(3600), AppLogger.formatDuration(3585));
    }

    private RoutePlannerActivity open(String start, String destination) {
        return Robolectric.buildActivity(RoutePlannerActivity.class, plan(start, destination)).setup().get();
    }

    /** The planner's intent as the home screen sends it, from a start and an optional destination. */
    private Intent plan(String start, String destination) {
        // Each stop constant is "name;lat;lng"; the coordinates go into the extras as strings,
        // with an empty address and id.
        String[] s = start.split(";");
        Intent intent = new Intent(context, RoutePlannerActivity.class).putExtra("isMyLocationAvailable", true)
                .putExtra("startPlaceName", s[0]).putExtra("startPlaceAddress", "").putExtra("startPlaceLat", s[1])
                .putExtra("startPlaceLng", s[2]).putExtra("startPlaceId", "");
        // With no destination no destination extras are set, and the planner opens with only a
        // start.
        if (destination != null) {
            String[] d = destination.split(";");
            intent.putExtra("destinationPlaceName", d[0]).putExtra("destinationAddress", "")
                    .putExtra("destinationPlaceLat", d[1]).putExtra("destinationPlaceLng", d[2]).putExtra("destinationPlaceId", "");
        }
        return intent;
    }

    /** Waits for the route request to end and returns the first route's summary row. */
    private static View route(RoutePlannerActivity activity) throws InterruptedException {
        // Fails the test if the progress bar is still shown after the polling limit.
        waitFor(() -> activity.findViewById(R.id.routeProgressBar).getVisibility() == View.GONE);
        ExpandableListView results = activity.findViewById(R.id.routeResults);
        // Null when there are no route groups, as in the no-routes case.
        return results.getExpandableListAdapter().getGroupCount() == 0 ? null
                : results.getExpandableListAdapter().getGroupView(0, false, null, results);
    }

    /** The summary row's segment chips: "walk" or the line name. */
    private static List<String> segments(View summary) {
        LinearLayout chips = summary.findViewById(R.id.transitRouteSegments);
        List<String> result = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++)
            result.add(chips.getChildAt(i).findViewById(R.id.walkSummarySegment) != null ? "walk"
                    : text(chips.getChildAt(i), R.id.transitSummarySegment));
        return result;
    }

    /**
     * Polls at most 200 times with 25 ms sleeps, about 5 seconds, idling the main looper each time
     * so results posted from background threads get delivered.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Re-checking after the loop turns a timeout into an assertion failure.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Replaces the stored saved items with exactly these, in the given order.
     */
    private void save(SavedItem... items) {
        SavedItemList list = new SavedItemList();
        list.addAll(Arrays.asList(items));
        AppLogger.saveSavedItems(context, list);
    }

    /**
     * Builds a saved place from a "name;lat;lng" stop string, parsing the two coordinates as
     * doubles.
     */
    private static SavedPlace place(String place) {
        String[] p = place.split(";");
        return SavedPlace.create(p[0], "", "", new LatLng(Double.parseDouble(p[1]), Double.parseDouble(p[2])));
    }

    private static Dialog edit(ListView list, int position) {
        // The row view is built by the adapter for that position, and clicking its edit icon opens
        // the editing dialog.
        list.getAdapter().getView(position, null, list).findViewById(R.id.edit_saved_item).performClick();
        // Returns whichever dialog was shown last, which is the one the edit click just opened.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View decor() {
        // Root view of the last shown dialog, the place where buttons and pickers are searched
        // for.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static void click(String label) {
        // Clicks the first button whose text equals the label exactly; with no match find returns
        // null and the click throws.
        find(decor(), v -> v instanceof Button && label.equals(((Button) v).getText().toString())).performClick();
    }

    private static View find(View root, Predicate<View> match) {
        // Depth-first in pre-order: the root is tested before its children, and the first match
        // found is returned.
        if (match.test(root)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }
}

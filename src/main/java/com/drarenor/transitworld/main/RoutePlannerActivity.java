package com.drarenor.transitworld.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.eltaria.ads.BannerAdHelper;
import com.eltaria.adnetwork.AdNetworkLoader;
import com.eltaria.adnetwork.callback.AdNetworkListener;
import com.eltaria.widgets.SweetAlert.SweetAlertDialog;
import com.billing.PurchaseUtils;
import com.github.florent37.singledateandtimepicker.dialog.DoubleDateAndTimePickerDialog;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drarenor.transitworld.jaipur.R;
import com.drarenor.transitworld.main.departures.RouteCallback;
import com.drarenor.transitworld.main.route.model.LatLngDeserializer;
import com.drarenor.transitworld.main.route.model.Route;
import com.drarenor.transitworld.main.route.model.RouteAdapter;
import com.drarenor.transitworld.main.route.model.RouteResponse;
import com.drarenor.transitworld.main.saved.PlaceType;
import com.drarenor.transitworld.main.saved.SavedItem;
import com.drarenor.transitworld.main.saved.SavedItemAdapter;
import com.drarenor.transitworld.main.saved.SavedPlace;
import com.drarenor.transitworld.main.saved.SavedRoute;
import com.drarenor.transitworld.main.places.Place;

import data.DataLoader;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Class = RoutePlannerActivity
 * Description = Lets the user pick a start place and a destination and shows the transit routes found between them
 */
public class RoutePlannerActivity extends AppCompatActivity {
    /* Private Class Variables */
    private static SavedPlace departurePlace;
    private static SavedPlace destinationPlace;
    private static AutoCompleteTextView startLocationView;
    private static AutoCompleteTextView destinationView;
    private static SimpleDateFormat timeFormat;
    private static Context activityContext;
    private ExpandableListView routeResultsList;
    private List<Route> routeResults;
    private ListView savedItemList;
    /**
     * Passed unchanged to buildRouteUrl; the picker callback sets it to 0 for a leave time and 1
     * for an arrive time.
     */
    private int timeMode = 0; // 0 = Leaving, 1 = Arriving
    private LatLng startLatLng;
    private LatLng destinationLatLng;
    private Date departureDate;
    DoubleDateAndTimePickerDialog.Builder dateTimePicker;
    private boolean pickerOpen = false;
    private SmoothProgressBar routeProgressBar;
    private RequestQueue mRequestQueue;
    private View routeProgressBarBackground;

    /* Ad Variables */
    RelativeLayout adContainer;
    LinearLayout bannerFocusView;
    BannerAdHelper adBanner;

    /**
     * Shared with the picker callback and other classes so every time label uses the same 12 or 24
     * hour pattern chosen in onCreate.
     */
    public static SimpleDateFormat getTimeFormat() {
        return timeFormat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Performs default super setup
        super.onCreate(savedInstanceState);

        // Sets the context for our activity
        activityContext = this;

        /* Retrieves initial place data */
        Bundle initData = getIntent().getExtras();
        String myLocationName = initData.getString("startPlaceName");
        String myLocationDescription = initData.getString("startPlaceAddress");
        String myLocationLatitude = initData.getString("startPlaceLat");
        String myLocationLongitude = initData.getString("startPlaceLng");
        String myLocationPlaceId = initData.getString("startPlaceId");

        String destinationName = initData.getString("destinationPlaceName");
        String destinationDescription = initData.getString("destinationAddress");
        String destinationLatitude = initData.getString("destinationPlaceLat");
        String destinationLongitude = initData.getString("destinationPlaceLng");
        String destinationPlaceId = initData.getString("destinationPlaceId");

        // getBoolean returns false when the extra is missing, so the map marker icons are used in
        // that case.
        Boolean isMyLocationAvailable = initData.getBoolean("isMyLocationAvailable");

        // Creates the request queue used by the autocomplete adapter and the route requests
        mRequestQueue = Volley.newRequestQueue(this);

        /* Determines SimpleDateFormat to use based on whether or not the Android device is on 24H time */
        SimpleDateFormat sdf;
        // Follows the device setting, so 14:30 shows as "14:30" on a 24 hour device and as "02:30
        // PM" otherwise.
        if (DateFormat.is24HourFormat(activityContext)) {
            sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        } else {
            sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        }
        timeFormat = sdf;

        // Debug for getting lat lng of starting position
        AppLogger.log("RoutePlanner My Location:", myLocationLatitude + ", " + myLocationLongitude);

        // If a start place was passed, we build it from its lat long data or its place id.
        if (myLocationName != null && !myLocationName.isEmpty()) {
            // The start place is built from the coordinates first; if a place id is also present,
            // the next step replaces it with a place that carries both.
            if (!myLocationLatitude.isEmpty() && !myLocationLongitude.isEmpty()) {
                try {
                    double latitude = Double.parseDouble(myLocationLatitude);
                    double longitude = Double.parseDouble(myLocationLongitude);
                    startLatLng =  new LatLng(latitude, longitude);
                    departurePlace = SavedPlace.create(myLocationName, myLocationDescription, "", startLatLng);
                } catch (Exception ex) {
                    startLatLng = null;
                }
            }
            // This runs after the coordinate step, so a place id always wins, and startLatLng may
            // be null here if parsing failed.
            if (myLocationPlaceId != null && !myLocationPlaceId.isEmpty())
                departurePlace = SavedPlace.create(myLocationName, myLocationDescription, myLocationPlaceId, startLatLng);
        } else
            departurePlace = null;

        // If a destination was passed, we build it from its lat long data or its place id.
        if (destinationName != null && !destinationName.isEmpty()) {
            // Same order as the start place: coordinates first, then a place id replaces the
            // result.
            if (!destinationLatitude.isEmpty() && !destinationLongitude.isEmpty()) {
                try {
                    double latitude = Double.parseDouble(destinationLatitude);
                    double longitude = Double.parseDouble(destinationLongitude);
                    destinationLatLng =  new LatLng(latitude, longitude);
                    destinationPlace = SavedPlace.create(destinationName, destinationDescription, "", destinationLatLng);
                } catch (Exception ex) {
                    destinationLatLng = null;
                }
            }
            // Runs after the coordinate step, so destinationLatLng is null here whenever parsing
            // failed.
            if (destinationPlaceId != null && !destinationPlaceId.isEmpty())
                destinationPlace = SavedPlace.create(destinationName, destinationDescription, destinationPlaceId, destinationLatLng);
        } else
            destinationPlace = null;

        // Keeps the original start place for the location picker buttons, even if the start place is changed later
        SavedPlace originalStartingLocation = departurePlace;

        /* Sets the specific layout for this activity */
        setContentView(R.layout.activity_route_planner);

        ActionBar actionbar = getSupportActionBar();

        if (actionbar != null)
            actionbar.hide();

        /* Sets the default departure date variable */
        departureDate = null;

        /* Default result array list for us to display route results */
        routeResults = new ArrayList<>();

        // Position passed to the autocomplete adapter: the start place, else the destination, else the default location
        LatLng cameraPosition;
        // The autocomplete adapter is biased towards the start place, else the destination, else
        // the default coordinates from the lat and lng string resources.
        if (departurePlace == null) {
            startLatLng = null;
            if (destinationPlace == null) {
                destinationLatLng = null;

                String latitude = getString(R.string.lat);
                String longitude = getString(R.string.lng);

                // The lat and lng resources must hold plain decimal numbers, otherwise parseDouble
                // throws here and onCreate fails.
                double lat = Double.parseDouble(latitude);
                double lng = Double.parseDouble(longitude);

                cameraPosition = new LatLng(lat, lng);
            } else {
                cameraPosition = destinationPlace.getGeoCoordinate();
            }
        } else {
            cameraPosition = departurePlace.getGeoCoordinate();
        }

        /* Retrieves interface components by their ids */
        final ImageView backButton = (ImageView) findViewById(R.id.backButton);
        final ImageView clearButton1 = (ImageView) findViewById(R.id.clearButton1);
        clearButton1.setVisibility(View.VISIBLE);
        final ImageView clearButton2 = (ImageView) findViewById(R.id.clearButton2);
        clearButton2.setVisibility(View.GONE);
        final ImageView locationPickerButton1 = (ImageView) findViewById(R.id.locationPickerButton1);
        final ImageView locationPickerButton2 = (ImageView) findViewById(R.id.locationPickerButton2);
        // Without a current location the picker buttons show a map marker icon instead of the
        // layout's default icon.
        if (!isMyLocationAvailable) {
            locationPickerButton1.setImageResource(R.drawable.map_marker);
            locationPickerButton2.setImageResource(R.drawable.map_marker);
        }
        locationPickerButton1.setVisibility(View.GONE);
        locationPickerButton2.setVisibility(View.GONE);
        routeProgressBar = (SmoothProgressBar) findViewById(R.id.routeProgressBar);
        routeProgressBarBackground = findViewById(R.id.routeProgressBarBackground);
        startLocationView = (AutoCompleteTextView) findViewById(R.id.startLocation);
        // Suggestions appear only once four characters are typed; the destination uses the same
        // threshold.
        startLocationView.setThreshold(4); // Sets the threshold to 4
        if (departurePlace != null)
            startLocationView.setText(departurePlace.getName());
        destinationView = (AutoCompleteTextView) findViewById(R.id.destination);
        destinationView.setThreshold(4);
        LinearLayout getRoutesButton = (LinearLayout) findViewById(R.id.getRoutesButton);
        final LinearLayout timeSetupView = (LinearLayout) findViewById(R.id.timeSetupView);
        final TextView departureTimeText = (TextView) findViewById(R.id.departureTimeText);
        final TextView departureDateText = (TextView) findViewById(R.id.departureDateText);
        final View dateTimeSeparator = findViewById(R.id.dateTimeSeparator);

        // One autocomplete adapter is shared by both the start and the destination views
        PlaceAutoCompleteAdapter mAdapter = new PlaceAutoCompleteAdapter(activityContext, R.layout.custom_autocomplete_item, cameraPosition, mRequestQueue);
        startLocationView.setAdapter(mAdapter);

        destinationView.setAdapter(mAdapter);

        savedItemList = (ListView) findViewById(R.id.savedObjectItemList);

        // Hides the keyboard when the saved items list is touched
        savedItemList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard
                InputMethodManager imm = (InputMethodManager) activityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(startLocationView.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(destinationView.getWindowToken(), 0);
                return false;
            }
        });

        /* Custom Adapters */
        if (HomeActivity.savedPlaces == null)
            HomeActivity.savedPlaces = AppLogger.loadSavedItems(activityContext, new Gson());
        final SavedItemAdapter adapter = new SavedItemAdapter(activityContext, HomeActivity.savedPlaces);
        savedItemList.setAdapter(adapter);

        // Route results list and adapters
        routeResultsList = (ExpandableListView) findViewById(R.id.routeResults);

        // Binds the route results to the expandable list
        final RouteAdapter routeAdapter = new RouteAdapter(this, routeResults);
        RouteResultsExpandableAdapter resultsExpandableAdapter = new RouteResultsExpandableAdapter(routeAdapter);
        routeResultsList.setAdapter(resultsExpandableAdapter);

        // When a destination arrives with the intent the routes are requested at once and the
        // keyboard is kept hidden, so the user sees results without typing.
        if (destinationPlace != null) {
            destinationView.setText(destinationPlace.getDisplayName(activityContext));
            clearButton2.setVisibility(View.VISIBLE);
            startLocationView.dismissDropDown();
            destinationView.dismissDropDown();
            calculateRoute(mRequestQueue, activityContext, routeAdapter, adapter, "");
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else {
            destinationView.requestFocus();
        }

        /* When an item is clicked from saved places list */
        savedItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is used directly as an index into the saved items, so the
                // adapter must list them in the same order with no headers.
                SavedItem selectedItem = HomeActivity.savedPlaces.get(position);

                // Sets the autocomplete item text to the name of the clicked place
                if (selectedItem.getObjectType() == 0) {
                    SavedPlace place = selectedItem.getSavedPlace();

                    String displayText = place.getLabel(activityContext);

                    // Adds the place to the autocomplete text box currently in focus
                    if (startLocationView.hasFocus()) {
                        departurePlace = place; // Sets departure location to selected place
                        startLocationView.setText(displayText);
                        startLocationView.dismissDropDown();
                    } else if (destinationView.hasFocus()) {
                        // Sets the destination autocomplete to the selected place
                        destinationPlace = place; // Sets destination location to selected place
                        destinationView.setText(displayText);
                        destinationView.dismissDropDown();
                    }
                } else if (selectedItem.getObjectType() == 1) {
                    // Sets the start location
                    departurePlace = selectedItem.getSavedRoute().getStartPlace();
                    startLocationView.setText(departurePlace.getName());

                    // Sets the destination
                    destinationPlace = selectedItem.getSavedRoute().getEndPlace();
                    destinationView.setText(destinationPlace.getName());

                    startLocationView.dismissDropDown();
                    destinationView.dismissDropDown();

                    // A saved route always starts a route request right away and passes its alias
                    // so a re-saved route keeps its name.
                    calculateRoute(mRequestQueue, activityContext, routeAdapter, adapter, selectedItem.getSavedRoute().getAlias());
                }

                InputMethodManager imm = (InputMethodManager) activityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        });

        startLocationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPanelVisibility(View.VISIBLE, View.GONE);
            }
        });

        destinationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPanelVisibility(View.VISIBLE, View.GONE);
            }
        });

        // Sets the start location view clear button functionality
        clearButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startLocationView.setText("");
                startLocationView.requestFocus(); // Reset the focus

                // Resets the selected start place
                departurePlace = null;

                clearButton1.setVisibility(View.GONE);
                locationPickerButton1.setVisibility(View.VISIBLE);

                // Clearing a field returns to the saved items panel so the user can pick a new
                // place.
                setPanelVisibility(View.VISIBLE, View.GONE); // Show all the start screen items
            }
        });

        // Sets the destination autocomplete clear button functionality
        clearButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                destinationView.setText("");
                destinationView.requestFocus(); // Reset the focus

                // Resets the selected destination
                destinationPlace = null;

                clearButton2.setVisibility(View.GONE);
                locationPickerButton2.setVisibility(View.VISIBLE);

                setPanelVisibility(View.VISIBLE, View.GONE); // Show all the start screen items
            }
        });

        // Sets the start location picker button functionality - restores the original start place
        locationPickerButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing when no start place came with the intent.
                if (originalStartingLocation != null) {
                    startLocationView.setText(originalStartingLocation.getName());
                    startLocationView.clearFocus();
                    departurePlace = originalStartingLocation;
                    clearButton1.setVisibility(View.VISIBLE);
                    locationPickerButton1.setVisibility(View.GONE);
                }
            }
        });

        // Sets the destination picker button functionality - uses the original start place as destination
        locationPickerButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Lets the original start place, typically the user's location, be used as the
                    // destination.
                    if (originalStartingLocation != null) {
                        destinationView.setText(originalStartingLocation.getName());
                        destinationView.clearFocus();
                        destinationPlace = originalStartingLocation;
                        clearButton2.setVisibility(View.VISIBLE);
                        locationPickerButton2.setVisibility(View.GONE);
                    }
            }
        });

        /* Starting autocomplete listener */
        startLocationView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InputMethodManager imm = (InputMethodManager) activityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

                // Removes the highlight from the view
                startLocationView.setSelection(0);

                // Get data associated with the specified position
                // in the list (AdapterView)
                final Place place = mAdapter.getPlace(position);

                if (place != null) {
                    final LatLng latlng = place.getLatLng();

                    // Process and retrieve the result here -- We assign the start place location data
                    departurePlace = SavedPlace.create(place.getTitle(), place.getVicinity(), null, latlng);
                    AppLogger.log("RoutePlanner", "Autocomplete item selected: " + place.getTitle());
                }
            }
        });

        // Final destination autocomplete listener
        destinationView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InputMethodManager imm = (InputMethodManager) activityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

                // Removes all the default highlighted selection
                destinationView.setSelection(0);

                // Get data associated with the specified position
                // in the list (AdapterView)
                final Place place = mAdapter.getPlace(position);

                if (place != null) {
                    final LatLng latlng = place.getLatLng();

                    // Process and retrieve the result here -- We assign the arriving place location data
                    destinationPlace = SavedPlace.create(place.getTitle(), place.getVicinity(), null, latlng);
                    AppLogger.log("RoutePlanner", "Autocomplete item selected: " + place.getTitle());

                    // Only a destination pick triggers a route request; picking a start place
                    // waits for the destination or the routes button.
                    if (SavedPlace.isValid(departurePlace) && SavedPlace.isValid(destinationPlace))
                        calculateRoute(mRequestQueue, activityContext, routeAdapter, adapter, "");
                }
            }
        });

        /* START - Text changed listeners for the autocomplete places */
        startLocationView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, final int start, int before, int count) {
                // If we are overwriting the autocomplete data, nullify the lat and long data; a text
                // that no longer shows the start place drops it too
                if (startLatLng != null)
                    startLatLng = null;
                if (departurePlace != null && !s.toString().equals(departurePlace.getName()) && !s.toString().equals(departurePlace.getLabel(activityContext)))
                    departurePlace = null;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button and the picker button are shown in turn, never both, depending
                // on whether the field is empty.
                if (startLocationView.length() == 0) {
                    clearButton1.setVisibility(View.GONE);
                    locationPickerButton1.setVisibility(View.VISIBLE);
                } else {
                    clearButton1.setVisibility(View.VISIBLE);
                    locationPickerButton1.setVisibility(View.GONE);
                }
            }
        });

        destinationView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, final int start, int before, int count) {
                // If we are overwriting the autocomplete data, nullify the lat and long data; a text
                // that no longer shows the destination drops it too
                if (destinationLatLng != null)
                    destinationLatLng = null;
                if (destinationPlace != null && !s.toString().equals(destinationPlace.getName()) && !s.toString().equals(destinationPlace.getLabel(activityContext)))
                    destinationPlace = null;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (destinationView.length() == 0) {
                    clearButton2.setVisibility(View.GONE);
                    locationPickerButton2.setVisibility(View.VISIBLE);
                } else {
                    clearButton2.setVisibility(View.VISIBLE);
                    locationPickerButton2.setVisibility(View.GONE);
                }
            }
        });

        // Requests the routes when the route planner button is clicked
        getRoutesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calculateRoute(mRequestQueue, activityContext, routeAdapter, adapter, "");
            }
        });

        timeSetupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dateTimePicker == null)
                    setupDateTimePicker(departureTimeText, departureDateText, dateTimeSeparator);
                // pickerOpen stops the picker from being opened twice; the picker callback and
                // onBackPressed reset it.
                if (!pickerOpen) {
                    pickerOpen = true;
                    dateTimePicker.display();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While routes are shown, back returns to the saved items panel instead of leaving
                // the screen.
                if (routeResultsList.getVisibility() == View.VISIBLE)
                    setPanelVisibility(View.VISIBLE, View.GONE);
                else
                    onBackPressed();
            }
        });

        /* Ad display */
        adContainer = (RelativeLayout) findViewById(R.id.adViewContainer);
        bannerFocusView = (LinearLayout) findViewById(R.id.eltaria_bannerFocusView);
    }

    /**
     * Switches between the saved items list and the route results list
     * @param savedPlacesVisibility : visibility of the saved items list
     * @param routeResultsVisibility : visibility of the route results list
     */
    private void setPanelVisibility(int savedPlacesVisibility, int routeResultsVisibility) {
        savedItemList.setVisibility(savedPlacesVisibility);
        routeResultsList.setVisibility(routeResultsVisibility);
    }

    /* Refreshes the start and destination texts unless they show the user's own location */
    public static void refreshLocationTexts() {
        // Replaces the start text
        if (departurePlace != null) {
            final String yourLocation = activityContext.getString(R.string.your_location);
            // Places named with the your_location string keep their current text; all others are
            // rewritten with their label.
            if (!departurePlace.getName().equals(yourLocation)) {
                startLocationView.setText(departurePlace.getLabel(activityContext));
                startLocationView.dismissDropDown();
            }
        }

        if (destinationPlace != null) {
            final String yourLocation = activityContext.getString(R.string.your_location);
            if(!destinationPlace.getName().equals(yourLocation)) {
                destinationView.setText(destinationPlace.getLabel(activityContext));
                destinationView.dismissDropDown();
            }
        }
    }

    //************************ MAKE THE CALL TO GET TRANSIT ROUTES **************************
    private void calculateRoute(RequestQueue mRequestQueue, final Context activityContext, final RouteAdapter routeAdapter, final SavedItemAdapter savedItemAdapter, String routeAlias) {
        // Logs the route calculation
        try { AnalyticsLogger.logCalculateRoutes(); } catch (Exception ignored) { }

        // Drops earlier queued requests tagged with this context before a new one is sent.
        mRequestQueue.cancelAll(activityContext);

        // Nothing is sent and no progress is shown unless both places are valid.
        if (SavedPlace.isValid(departurePlace) && SavedPlace.isValid(destinationPlace)) {
            final Date nowDate = new Date();

            Date fromDate;
            // A chosen time in the past falls back to now; a time equal to now still counts as
            // chosen.
            if (departureDate != null && departureDate.compareTo(nowDate) >= 0) {
                fromDate = departureDate;
            } else {
                fromDate = nowDate;
            }

            final SavedItem itemToSave;
            // Saving rules: a trip from the user's location saves only the destination, a trip to
            // it saves only the start, and home or work places are never saved again.
            if (departurePlace != null
                    && departurePlace.getName().equals(activityContext.getString(R.string.your_location))
                    && destinationPlace != null
                    && !destinationPlace.getName().equals(activityContext.getString(R.string.your_location))) {
                if (destinationPlace.getPlaceType() != PlaceType.HOME && destinationPlace.getPlaceType() != PlaceType.WORK)
                    itemToSave = SavedItem.fromPlace(destinationPlace);
                else
                    itemToSave = null;
            } else if (destinationPlace != null
                    && destinationPlace.getName().equals(activityContext.getString(R.string.your_location))
                    && departurePlace != null
                    && !departurePlace.getName().equals(activityContext.getString(R.string.your_location))) {
                if (departurePlace.getPlaceType() != PlaceType.HOME && departurePlace.getPlaceType() != PlaceType.WORK)
                    itemToSave = SavedItem.fromPlace(departurePlace);
                else
                    itemToSave = null;
            } else if (departurePlace != null
                    && departurePlace.getName().equals(activityContext.getString(R.string.your_location))) {
                itemToSave = null;
            } else if (destinationPlace != null
                    && destinationPlace.getName().equals(activityContext.getString(R.string.your_location))) {
                itemToSave = null;
            } else {
                // A trip between two named places is saved as a whole route under the given alias,
                // which is empty unless it came from a saved route.
                SavedRoute route = SavedRoute.create(departurePlace, destinationPlace, routeAlias);
                itemToSave = SavedItem.fromRoute(route);
            }

            // Shows the progress bar and hides the dark overlay
            routeProgressBar.setVisibility(View.VISIBLE);
            routeProgressBarBackground.setVisibility(View.GONE);

            /// Initializes the callback function for the routes request and response from the server
            RouteCallback routeCallback = new RouteCallback() {
                @Override // Called when the server returns a successful response
                public void onSuccess(JSONObject serverJson) {
                    // GSON Builder with LatLngDeserializer for String to LatLng data conversion (from the JSON response)
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(LatLng.class, new LatLngDeserializer());
                    Gson gson = gsonBuilder.create();

                    // Uses the Route Response model with GSON to bind the json to the model
                    final RouteResponse routeResponse = gson.fromJson(serverJson.toString(), RouteResponse.class);

                    // Routes returned by the server
                    List<Route> routes = routeResponse.getRoutes();

                    // Checks to see if the routes variable actually has something in it (Server returned valid routes)
                    if (routes != null && routes.size() > 0) {
                        // Loops the results and adds the start and destination names to the route objects
                        for (int i = 0; i < routes.size(); i++) {
                            if (SavedPlace.isValid(departurePlace)) {
                                routes.get(i).setStartAddressText(departurePlace.getName());
                            }

                            if (SavedPlace.isValid(destinationPlace)) {
                                routes.get(i).setEndAddressText(destinationPlace.getName());
                            }
                        }

                        // Items are saved only when the server returned at least one route, so
                        // failed searches never enter the list.
                        if (itemToSave != null) {
                            try {
                                if (HomeActivity.savedPlaces == null)
                                    HomeActivity.savedPlaces = AppLogger.loadSavedItems(activityContext, new Gson()); // Loads the saved route items by gson
                                HomeActivity.savedPlaces.addItem(itemToSave); // Adds the current item to the savedItems list
                                AppLogger.saveSavedItems(activityContext, HomeActivity.savedPlaces); // Saves the save items data with the passed context
                            } catch (Exception ignored) { }
                        }

                        // Refreshes the saved items list
                        savedItemAdapter.refresh();

                        // Switch panels from showing list of options to showing list of found routes instead
                        setPanelVisibility(View.GONE, View.VISIBLE);

                        routeAdapter.setRoutes(routes);
                    } else {
                        // Displays an error explaining that no results were found
                        SweetAlertDialog alertDialog = new SweetAlertDialog(activityContext, 3);
                        alertDialog.setTitleText(activityContext.getString(R.string.no_transit_routes_found))
                                .setContentText(activityContext.getString(R.string.no_search_results))
                                .setConfirmText(activityContext.getString(R.string.ok))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissAlert();
                                    }
                                }).show();
                    }

                    // Reached on both the found and not found paths, so the progress bar always
                    // stops after a response.
                    routeProgressBar.setVisibility(View.GONE);
                    routeProgressBarBackground.setVisibility(View.VISIBLE);
                }

                // Our method for when the request to the server fails
                @Override
                public void onError(VolleyError error) {
                    AppLogger.log("CalculateRoute", "Volley Error: " + error);

                    // Hides the progress bar and shows the dark overlay
                    routeProgressBar.setVisibility(View.GONE);
                    routeProgressBarBackground.setVisibility(View.VISIBLE);
                }
            };

            // timeMode tells the server whether fromDate is a leave or an arrive time.
            String url = AppLogger.buildRouteUrl(
                    activityContext.getString(R.string.aws_routes_url),
                    departurePlace.getGeoCoordinate(), destinationPlace.getGeoCoordinate(), fromDate, timeMode);

            AppLogger.log("DirectionUrl: ", url);

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    AppLogger.log("RouteJson", response.toString());
                    routeCallback.onSuccess(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Present a toast if the request fails to communicate with the server
                    routeCallback.onError(error);
                    AppLogger.log("getPTRoutes", "Failed to get result from server: " + error);
                    Toast.makeText(activityContext, activityContext.getString(R.string.slow_or_no_network), Toast.LENGTH_SHORT).show();
                }
            });

            // Sets the amount of time the request will wait before considering the request to have taken too long
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(8000, 0,0.0f));

            // Adds the request to the requestQueue, tagged so that the next request or leaving the
            // screen cancels it
            jsonObjReq.setTag(activityContext);
            mRequestQueue.add(jsonObjReq);
        }
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed before the activity so its refresh stops.
        if (adBanner != null)
            adBanner.destroy();
        // A route answer still under way is dropped, and the queue's threads end with the screen.
        mRequestQueue.cancelAll(this);
        mRequestQueue.stop();

        super.onDestroy();
    }

    /**
     * Built lazily on the first tap of the time view and then reused.
     */
    private void setupDateTimePicker(final TextView departureTimeText, final TextView departureDateText, final View dateTimeSeparator) {
        Date now = new Date();
        Calendar minCalendar = Calendar.getInstance();
        Calendar maxCalendar = Calendar.getInstance();
        // Allows times from one day back to ten days ahead, for example 3 May 10:00 gives 2 May
        // 10:00 to 13 May 10:00.
        minCalendar.setTime(new Date(now.getTime() - TimeUnit.DAYS.toMillis(1)));
        maxCalendar.setTime(new Date(now.getTime() + TimeUnit.DAYS.toMillis(10)));
        Date min = minCalendar.getTime();
        Date max = maxCalendar.getTime();

        dateTimePicker = new DoubleDateAndTimePickerDialog.Builder(this)
                .mainColor(ContextCompat.getColor(this, R.color.time_picker_main_color))
                .minutesStep(5)
                .bottomSheet()
                .minDateRange(min).maxDateRange(max)
                .displayDays(false).displayMonthAndYear(false)
                .buttonOkText(getString(R.string.ok))
                .todayText(getString(R.string.leave_now))
                .tab0Date(now)
                .tab1Date(new Date(now.getTime() + TimeUnit.HOURS.toMillis(1)))
                .title(null)
                .tab0Text(getString(R.string.time_picker_leave))
                .tab1Text(getString(R.string.time_picker_arrive))
                .listener(new DoubleDateAndTimePickerDialog.Listener() {
                    @Override
                    public void onDateSelected(List<Date> dates) {
                        pickerOpen = false;
                        // A null list means the user picked leave now, which clears the chosen
                        // time so requests use the current time.
                        if (dates == null) {
                            departureTimeText.setText(R.string.leave_now);
                            departureDateText.setVisibility(View.GONE);
                            dateTimeSeparator.setVisibility(View.GONE);
                            departureDate = null;
                            timeMode = 0;
                        } else if (dates.get(0) != null) {
                            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                            departureDate = dates.get(0);
                            departureTimeText.setText(getString(R.string.time_picker_leave) + ": " + getTimeFormat().format(departureDate));
                            departureDateText.setVisibility(View.VISIBLE);
                            dateTimeSeparator.setVisibility(View.VISIBLE);
                            departureDateText.setText(sdf.format(departureDate));
                            timeMode = 0;
                        } else if (dates.get(1) != null) {
                            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                            departureDate = dates.get(1);
                            departureTimeText.setText(getString(R.string.time_picker_arrive) + ": " + getTimeFormat().format(departureDate));
                            departureDateText.setVisibility(View.VISIBLE);
                            dateTimeSeparator.setVisibility(View.VISIBLE);
                            departureDateText.setText(sdf.format(departureDate));
                            timeMode = 1;
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open picker before leaving the screen.
        if (pickerOpen) {
            dateTimePicker.close();
            pickerOpen = false;
        } else if (isTaskRoot()) {
            Intent homeIntent = new Intent(this, HomeActivity.class);
            startActivity(homeIntent);
            finish();
        } else
            super.onBackPressed();
    }

    @Override
    public void onResume(){
        super.onResume();

        // Shows or hides the ads
        if (isAdFree())
            hideAds();
        else
            showAds();
    }

    @Override
    protected void onStop() {
        // Refresh stops while hidden and starts again through showAds in onResume.
        if (adBanner != null) // Cancels the refresh of the ads
            adBanner.cancelRefresh();

        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Loads the ad network and shows or hides the banner focus view depending on the result
     */
    private void setupAds() {
        AdNetworkLoader adLoader = new AdNetworkLoader(this);
        adLoader.setListener(new AdNetworkListener() {
            @Override
            public void onAdLoaded() { bannerFocusView.setVisibility(View.VISIBLE); }

            @Override
            public void onAdFailedToShow(String error) { bannerFocusView.setVisibility(View.GONE); }

            @Override
            public void onAdClicked(String url) {  }

            @Override
            public void onAdClosed() {  }

            @Override
            public void onLeftApplication() {  }

            @Override
            public void onAdImpression() { }
        });
        adLoader.load(true, false);
    }

    /**
     * Checks if the user made a purchase to remove ads
     * @return true if the user has made the in-app purchase to remove ads
     */
    private boolean isAdFree() {
        // Returns value for if ads entitlement purchase has been made
        return getSharedPreferences("ELTARIA_BILLING", Context.MODE_PRIVATE)
                .getBoolean(PurchaseUtils.getSku(this), false);
    }

    /**
     * Hides the ads for adFree purchase
     */
    public void hideAds() {
        adContainer.setVisibility(View.GONE);

        // The banner reference is kept after destroy, so showAds reuses that instance if ads are
        // shown again.
        if (adBanner != null)
            adBanner.destroy();
    }

    /**
     * Shows the ads if the user hasnt purchased the adFree feature
     */
    public void showAds() {
        adContainer.setVisibility(View.VISIBLE);
        // The ad network is loaded on every resume while ads are shown.
        setupAds();

        // The banner helper is created once and reused on later resumes.
        if (adBanner == null)
            adBanner = new BannerAdHelper(this, adContainer, bannerFocusView, DataLoader.bannerAdIds(this));

        adBanner.startRefresh();
    }
}

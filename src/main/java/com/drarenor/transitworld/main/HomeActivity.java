/*
 * Runs the app's home screen, where the map's camera centre decides where nearby transit
 * departures are searched, and the results appear both as map markers and in a list. Each
 * camera-idle event reverse-geocodes the centre. When the centre has moved more than 100 metres
 * from the last search point, or no search has run yet, it calls refreshDepartures. That method
 * either queries the online departures service through Volley or falls back to StationLoadTask,
 * which computes departures from the station data loaded in onCreate. A handler loop re-runs or
 * trims the search every minute while the activity is visible, and billing callbacks set
 * premiumPurchased, which hides ads and the upgrade button.
 */
package com.drarenor.transitworld.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.amplitude.api.Amplitude;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.eltaria.adnetwork.AdNetworkLoader;
import com.eltaria.adnetwork.allapps.AllAppsActivity;
import com.eltaria.adnetwork.callback.AdNetworkListener;
import com.eltaria.ads.AdInitHelper;
import com.eltaria.ads.BannerAdHelper;
import com.eltaria.ads.InterstitialAdHelper;
import com.eltaria.ads.privacy.PrivacyDialog;
import com.eltaria.utils.AppHelper;
import com.eltaria.widgets.SweetAlert.SweetAlertDialog;
import com.eltaria.widgets.about.AboutDialog;
import com.eltaria.widgets.rating.RatingDialog;
import com.billing.PurchaseHelper;
import com.billing.PurchaseHelper2;
import com.billing.PurchaseListener;
import com.billing.PurchaseUtils;
import com.billing.PurchasedItem;
import com.billing.SkuDetail;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.drarenor.transitworld.main.activities.TransitDeparturesListActivity;
import com.drarenor.transitworld.main.activities.TransitStationsListActivity;
import com.drarenor.transitworld.main.saved.PlaceType;
import com.drarenor.transitworld.main.saved.SavedItem;
import com.drarenor.transitworld.main.saved.SavedItemList;
import com.drarenor.transitworld.main.saved.SavedPlace;
import com.drarenor.transitworld.main.places.Place;
import com.drarenor.transitworld.main.departures.StationListAdapter;
import com.drarenor.transitworld.main.util.TransitUtils;
import com.drarenor.transitworld.main.nearby.model.NearbyResponse;
import com.drarenor.transitworld.main.data.DatabaseHelper;
import com.drarenor.transitworld.main.io.FileCloser;
import com.drarenor.transitworld.main.transit.OfflineStopFinder;
import com.drarenor.transitworld.main.transit.Departures;

import data.DataLoader;
import data.GeocodeTask;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HomeActivity extends AppCompatActivity implements LocationListener, OnMapReadyCallback {
	/**
	 * Loaded lazily from AppLogger.loadSavedItems the first time the home, work or route-planner
	 * actions run. The set-place dialog adds a home place at the front and a work place in second
	 * position, then saves the whole list.
	 */
	public static SavedItemList savedPlaces;
	/**
	 * Message line above the departures list. Most updates only rewrite its text while it is
	 * visible; showStationMarkers hides it when results arrive and showNoResults shows it again.
	 */
	public static TextView dataMessageView;
	/**
	 * When true, refreshRunnable skips its work for that tick but still schedules the next one.
	 */
	public static boolean refreshPaused;
	/**
	 * Set to this activity in onCreate. Several dialogs cast it back to Activity to check
	 * isFinishing, so it must hold an Activity, not the application context.
	 */
	public static Context appContext;
	public static SQLiteDatabase database;
	public static FileCloser realtimeCache;
	public static FirebaseAnalytics analytics;
	/**
	 * Full station set loaded once in onCreate. StationLoadTask filters it around the search point
	 * for offline results.
	 */
	private static ArrayList<Departures> allStations;
	/**
	 * Line colours loaded in onCreate and passed unchanged into OfflineStopFinder for every
	 * offline search.
	 */
	private static HashMap lineColors;
	/**
	 * Null until onMapReady runs. updateMapLocation shows a toast and returns while it is null,
	 * and centerMapOn skips the move.
	 */
	private static GoogleMap googleMap;
	/**
	 * Chosen in onCreate from the device's 24-hour setting, so 18:05 is shown either as "18:05" or
	 * as "06:05 PM".
	 */
	private static SimpleDateFormat timeFormat;
	/**
	 * A new list holding the same Departures objects as allStations, taken in onCreate, so adding
	 * to or removing from one list does not change the other.
	 */
	public static ArrayList<Departures> stationsSnapshot;
	/**
	 * Starts as an empty list so it is non-null before onCreate. onCreate then replaces it with
	 * the comma-split string resource, and that list from Arrays.asList is fixed-size.
	 */
	public static List holidays = new ArrayList<>();
	/**
	 * Candidate place in the set-place dialog. It starts as the map centre's geocoded place and is
	 * replaced when the user picks an autocomplete suggestion.
	 */
	private static SavedPlace selectedPlace;
	/**
	 * Set by billing callbacks and onPremiumUnlocked. refreshPremiumState resets it to false
	 * before re-checking. It drives the drawer menu, the purchase click listener and
	 * interstitials.
	 */
	private static boolean premiumPurchased = false;
	/**
	 * Decided in onCreate. It picks which billing helper is created, so only one of
	 * amazonBillingClient and playBilling is non-null, and every purchase path branches on it.
	 */
	private static boolean isAmazonBuild = false;
	private String logTag = "HOME_ACTIVITY";
	/**
	 * Screen density in dpi, used only to size the station marker bitmap.
	 */
	private int screenDensity;
	/**
	 * myLocation is the latest device fix, defaultLocation is the city point read from resources,
	 * and searchLocation is the point of the last accepted departure search.
	 */
	private Location myLocation, defaultLocation, searchLocation;
	/**
	 * centerLatLng follows the camera target on every idle event and starts at the default city
	 * point unless a deep link is present. deepLinkLatLng holds the point passed in the launch
	 * intent.
	 */
	private LatLng centerLatLng, deepLinkLatLng;
	/**
	 * Geocoded place for the current map centre. The centre pin opens the route planner to it, and
	 * it stays null until the first geocode succeeds.
	 */
	private SavedPlace centerPlace;
	/**
	 * Every camera position built by moveCameraTo and centerMapOn uses these values, so each
	 * recentre resets zoom to 16 and tilt to 0.
	 */
	private int tilt = 0, zoomLevel = 16;
	/**
	 * Session count read from AppLogger. Interstitials are only prepared once it reaches 5.
	 */
	private int sessionCount;
	private LocationRequest locationRequest;
	FusedLocationProviderClient fusedLocationClient;
	private LocationCallback locationCallback;
	private SupportMapFragment mapFragment;
	private TextView locationText;
	private Button goButton, transitSearchButton;
	private ListView departuresList;
	private ImageView centerPin;
	private SmoothProgressBar progressBar;
	/**
	 * Set at the start of every refreshDepartures call. The refresh loop treats results older than
	 * 10 minutes from this time as stale.
	 */
	private Date lastFetchTime;
	private RequestQueue requestQueue;
	private StationListAdapter departuresAdapter;
	/**
	 * Starts true. ConnectivityCheckTask stores its probe result here, and
	 * checkInternetConnectivity sets it to false at once when no network is connected.
	 */
	private boolean hasInternet = true;
	private String noResultsMessage, versionName;
	private TextView titleText;
	private ImageView goProButton;
	/**
	 * Cleared by onActivityResult, so refreshPremiumState does not reload the ad network after
	 * returning from another screen of this app.
	 */
	private boolean checkAdsOnResume = true;
	private String billingProductId;
	private BannerAdHelper bannerAds;
	private InterstitialAdHelper interstitialAds;
	/**
	 * Null means "leave now". Otherwise it replaces the current time in online requests, offline
	 * searches and the trimming of past departures.
	 */
	private Date selectedDateTime;
	/**
	 * Persisted through AppLogger. While it is false, refreshDepartures always takes the offline
	 * path even with a working connection.
	 */
	private boolean isOnlineMode;
	private ImageView offlineToggle;
	private ListView drawerList;
	private RelativeLayout drawerPane, adContainer;
	private ActionBarDrawerToggle drawerToggle;
	private DrawerLayout drawerLayout;
	/**
	 * Stays empty until the drawer is first opened. Its size of 0 is the signal to build the
	 * drawer list.
	 */
	private ArrayList<MenuItem> menuItems = new ArrayList<>();
	/**
	 * Set when the user closes either location dialog with its cancel button, which blocks both
	 * dialogs until onStop resets it.
	 */
	private boolean permissionDialogShown = false;

	/**
	 * First-install time in milliseconds. Banner ads stay hidden for five minutes after it.
	 */
	private Long installTime;
	PurchaseHelper amazonBillingClient;
	PurchaseHelper2 playBilling;
	private AdInitHelper adInitHelper;
	Gson gson = new Gson();
	UiSettings mapUiSettings;
	List<String> alternateDates = new ArrayList<>();
	private LinearLayout adFocusView;
	/**
	 * Guards startLocationUpdates against requesting updates twice, and lets stopLocationUpdates
	 * skip removal when nothing was requested.
	 */
	private boolean locationUpdatesActive = false;
	private boolean adsInitialized = false;
	/**
	 * True while the intent coordinates still have to be applied. The first accepted camera-idle
	 * event centres the map there and clears it.
	 */
	private boolean hasDeepLinkLocation = false;

	/**
	 * Built on the first tap of the time row and reused afterwards. dateTimePickerOpen stops it
	 * being shown twice and lets back close it.
	 */
	SingleDateAndTimePickerDialog.Builder dateTimePicker;
	private boolean dateTimePickerOpen = false;
	/**
	 * Latest result list from either the online or the offline path. The refresh loop re-trims it
	 * between fetches.
	 */
	private ArrayList<Departures> nearbyDepartures;
	/**
	 * True until an online fetch returns routes. Every offline load sets it back to true, so the
	 * next loop tick tries the online service again.
	 */
	private boolean needsFreshFetch = true;
	/**
	 * Set in onCreate and onResume. The first non-empty result after that fits the camera to the
	 * stations, then clears it.
	 */
	private boolean needsInitialZoom;
	/**
	 * SKU details loaded in refreshPremiumState. While it is null, createPurchaseClickListener
	 * returns null and startIapFlow does nothing.
	 */
	SkuDetail productDetails;
	/**
	 * Geocoded centre as "name" and "detail" on two lines. It also fills the start fields of the
	 * route planner and the set-place input.
	 */
	protected String centerAddress;
	List<PurchasedItem> purchaseHistory;

	/**
	 * Returns the formatter chosen in onCreate; it is null before any HomeActivity has been
	 * created.
	 */
	public static SimpleDateFormat getTimeFormat() {
		return timeFormat;
	}

	/**
	 * The order of steps matters. Intent extras are read first so a deep link keeps centerLatLng
	 * unset, and static shared state is filled before any view or callback can use it. Every
	 * findViewById follows setContentView, and getMapAsync is called only after the adapter and
	 * the views used by the map listeners exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any extras bundle is treated as a deep link. Its lat and lon become both the first
		// search point and the point the map centres on at its first accepted camera idle.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			double lat = extras.getDouble("lat");
			double lon = extras.getDouble("lon");
			searchLocation = new Location("");
			searchLocation.setLatitude(lat);
			searchLocation.setLongitude(lon);
			deepLinkLatLng = new LatLng(lat, lon);
			hasDeepLinkLocation = true;
		}
		appContext = this;
		needsInitialZoom = true;
		fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
		// The callback must exist before onResume calls startLocationUpdates, which passes it to
		// the fused client.
		createLocationCallback();
		allStations = DataLoader.loadStations(appContext);
		stationsSnapshot = new ArrayList<>(allStations);
		lineColors = DataLoader.loadLineColors(appContext);
		analytics = FirebaseAnalytics.getInstance(this);
		AppLogger.fetchFirebaseTokenIfMissing(this);
		timeFormat = DateFormat.is24HourFormat(appContext) ? new SimpleDateFormat("HH:mm", Locale.getDefault())
				: new SimpleDateFormat("hh:mm a", Locale.getDefault());
		String cityId = getString(com.drarenor.transitworld.jaipur.R.string.city_id);
		isOnlineMode = AppLogger.isOnlineMode(this);
		// Opens the database for the city id read from resources, and keeps it in a static field
		// for other classes to use.
		database = new DatabaseHelper(this, cityId).getReadableDatabase();
		try {
			// Tries to update the security provider through Play services. Both failure kinds are
			// only logged, so startup goes on either way.
			ProviderInstaller.installIfNeeded(getApplicationContext());
		} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		}
		Amplitude.getInstance().initialize(this, getString(com.drarenor.transitworld.jaipur.R.string.amplitude_app_key)).enableForegroundTracking(getApplication());
		Amplitude.getInstance().trackSessionEvents(true);
		AnalyticsLogger.logStartNewSession(cityId);
		// Starts the reachability probe early so hasInternet holds a real value before the refresh
		// loop's first tick.
		checkInternetConnectivity();
		isAmazonBuild = AppHelper.isInstalledFromAmazon(appContext);
		billingProductId = PurchaseUtils.getSku(this);
		// The Amazon helper needs an explicit register call. The Play helper is only constructed
		// here. Both receive the same listener built by createBillingListener.
		if (isAmazonBuild) {
			amazonBillingClient = new PurchaseHelper(appContext, Collections.singletonList(billingProductId),
					createBillingListener());
			amazonBillingClient.register();
		} else {
			playBilling = new PurchaseHelper2(this, billingProductId, createBillingListener());
		}
		sessionCount = AppLogger.getSessionCount(appContext);
		// Updates arrive every 60 s, at most every 30 s, and only after moving at least 100 m; the
		// priority is passed as a raw int.
		locationRequest = LocationRequest.create().setPriority(102).setInterval(60000L)
				.setSmallestDisplacement(100.0F).setFastestInterval(30000L);
		String lat = getString(com.drarenor.transitworld.jaipur.R.string.lat);
		String lng = getString(com.drarenor.transitworld.jaipur.R.string.lng);
		// The default point comes from the lat and lng string resources. Parsing throws
		// NumberFormatException if either resource is not a number.
		defaultLocation = new Location("");
		defaultLocation.setLatitude(Double.parseDouble(lat));
		defaultLocation.setLongitude(Double.parseDouble(lng));
		// With a deep link, centerLatLng stays null until the first camera idle sets it from the
		// camera target.
		if (!hasDeepLinkLocation) {
			centerLatLng = new LatLng(defaultLocation.getLatitude(), defaultLocation.getLongitude());
		}
		// Comma-separated resources become lists, so a resource "a,b" gives ["a", "b"].
		holidays = Arrays.asList(getString(com.drarenor.transitworld.jaipur.R.string.holidays).split(","));
		alternateDates = Arrays.asList(getString(com.drarenor.transitworld.jaipur.R.string.alternateDates).split(","));
		setContentView(com.drarenor.transitworld.jaipur.R.layout.activity_maps);
		titleText = findViewById(com.drarenor.transitworld.jaipur.R.id.drawerName);
		goProButton = findViewById(com.drarenor.transitworld.jaipur.R.id.goProButton);

		goProButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchPurchase();
			}
		});

		ImageView homeButton = findViewById(com.drarenor.transitworld.jaipur.R.id.homeButton);
		ImageView offlineButton = findViewById(com.drarenor.transitworld.jaipur.R.id.offlineButton);
		offlineToggle = offlineButton;
		if (isOnlineMode) {
			offlineToggle.setImageResource(com.drarenor.transitworld.jaipur.R.drawable.online_icon);
			titleText.setText(getString(com.drarenor.transitworld.jaipur.R.string.title_activity_departures_list));
		} else {
			offlineToggle.setImageResource(com.drarenor.transitworld.jaipur.R.drawable.offline_icon);
			titleText.setText(getString(com.drarenor.transitworld.jaipur.R.string.title_activity_departures_list)
					+ getString(com.drarenor.transitworld.jaipur.R.string.offline));
		}
		// Flips between online and offline mode, persists the choice, updates the icon and title,
		// and re-runs the search at the last search point straight away.
		offlineToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isOnlineMode) {
					Amplitude.getInstance().logEvent("OnGoingOfflineMode");
					isOnlineMode = false;
					AppLogger.setOnlineMode(appContext, false);
					offlineToggle.setImageResource(com.drarenor.transitworld.jaipur.R.drawable.offline_icon);
					titleText.setText(getString(com.drarenor.transitworld.jaipur.R.string.title_activity_departures_list)
							+ getString(com.drarenor.transitworld.jaipur.R.string.offline));
				} else {
					Amplitude.getInstance().logEvent("OnGoingOnlineMode");
					isOnlineMode = true;
					AppLogger.setOnlineMode(appContext, true);
					offlineToggle.setImageResource(com.drarenor.transitworld.jaipur.R.drawable.online_icon);
					titleText.setText(getString(com.drarenor.transitworld.jaipur.R.string.title_activity_departures_list));
				}
				refreshDepartures(searchLocation);
			}
		});
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saved items load lazily on first use. An existing home place opens the route
				// planner to it; otherwise the user is asked to set one.
				if (savedPlaces == null) {
					savedPlaces = AppLogger.loadSavedItems(appContext, gson);
				}
				SavedPlace homePlace = AppLogger.getHomePlace(savedPlaces);
				if (homePlace != null) {
					openRoutePlanner(homePlace);
				} else {
					showSetPlaceDialog(PlaceType.HOME);
				}
			}
		});
		ImageView workButton = findViewById(com.drarenor.transitworld.jaipur.R.id.workButton);
		// Same flow as the home button, using the work place and PlaceType.WORK.
		workButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (savedPlaces == null) {
					savedPlaces = AppLogger.loadSavedItems(appContext, gson);
				}
				SavedPlace workPlace = AppLogger.getWorkPlace(savedPlaces);
				if (workPlace != null) {
					openRoutePlanner(workPlace);
				} else {
					showSetPlaceDialog(PlaceType.WORK);
				}
			}
		});
		ImageView downloadMapButton = findViewById(com.drarenor.transitworld.jaipur.R.id.downloadMapButton);
		downloadMapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsLogger.logOfflineMapCatalogView("Button");
				openTransitMaps();
			}
		});
		// densityDpi is stored for createMarkerIcon, which derives the marker size from it.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenDensity = metrics.densityDpi;
		noResultsMessage = getString(com.drarenor.transitworld.jaipur.R.string.no_results) + "\n"
				+ getString(com.drarenor.transitworld.jaipur.R.string.move_map_around);
		// A single Volley queue serves departures, IP lookup and place autocomplete.
		// refreshDepartures cancels only the requests tagged with this activity.
		requestQueue = Volley.newRequestQueue(this);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		drawerLayout = findViewById(com.drarenor.transitworld.jaipur.R.id.drawerLayout);
		// The drawer contents are built on first open rather than here. Both callbacks invalidate
		// the options menu so the action bar is redrawn for the drawer state.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, com.drarenor.transitworld.jaipur.R.string.ok,
				com.drarenor.transitworld.jaipur.R.string.close) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// The menu is built once, so it reflects premiumPurchased as it was at the first
				// opening only.
				if (menuItems.size() == 0) {
					TextView versionTextView = findViewById(com.drarenor.transitworld.jaipur.R.id.versionName);
					versionName = "V 3.20-46";
					versionTextView.setText(versionName);
					menuItems = MenuItem.getCityMenus(premiumPurchased);
					drawerPane = findViewById(com.drarenor.transitworld.jaipur.R.id.drawerPane);
					drawerList = findViewById(com.drarenor.transitworld.jaipur.R.id.navList);
					DrawerAdapter adapter = new DrawerAdapter(appContext, menuItems);
					drawerList.setAdapter(adapter);
					drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							onMenuItemSelected(position);
						}
					});
				}
				invalidateOptionsMenu();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				AppLogger.log(logTag, "onDrawerClosed: " + getTitle());
				invalidateOptionsMenu();
			}
		};
		drawerLayout.setDrawerListener(drawerToggle);
		// Reuses the map fragment if the layout already holds one. Otherwise a new one is added to
		// the container, and executePendingTransactions attaches it immediately so getMapAsync
		// below works on an attached fragment.
		FragmentManager fm = getSupportFragmentManager();
		mapFragment = (SupportMapFragment) fm.findFragmentById(com.drarenor.transitworld.jaipur.R.id.map);
		if (mapFragment == null) {
			mapFragment = new SupportMapFragment();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(com.drarenor.transitworld.jaipur.R.id.mapFragmentContainer, mapFragment, "map");
			ft.commit();
			fm.executePendingTransactions();
		}
		locationText = findViewById(com.drarenor.transitworld.jaipur.R.id.locationMarkertext);
		centerPin = findViewById(com.drarenor.transitworld.jaipur.R.id.centerMarkerGetDirection);
		dataMessageView = findViewById(com.drarenor.transitworld.jaipur.R.id.dataMessageText);
		// Opens the route planner to the geocoded centre. centerPlace stays null until a geocode
		// result arrives.
		centerPin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openRoutePlanner(centerPlace);
			}
		});
		LinearLayout timePickerLayout = findViewById(com.drarenor.transitworld.jaipur.R.id.timeSetupView);
		final TextView timeTextView = findViewById(com.drarenor.transitworld.jaipur.R.id.departureTimeText);
		final TextView dateTextView = findViewById(com.drarenor.transitworld.jaipur.R.id.departureDateText);
		final View dateTimeSeparator = findViewById(com.drarenor.transitworld.jaipur.R.id.dateTimeSeparator);
		// The picker is built on the first tap only, and further taps are ignored while it is
		// open.
		timePickerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dateTimePicker == null) {
					setupDateTimePicker(timeTextView, dateTextView, dateTimeSeparator);
				}
				if (!dateTimePickerOpen) {
					dateTimePickerOpen = true;
					dateTimePicker.display();
				}
			}
		});
		goButton = findViewById(com.drarenor.transitworld.jaipur.R.id.goButton);
		goButton.setBackgroundResource(com.drarenor.transitworld.jaipur.R.drawable.blue_button_background);
		// Recentres the map on the city default point and hides itself. showNoResults is what
		// makes it visible.
		goButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateMapLocation(defaultLocation);
				goButton.setVisibility(View.GONE);
			}
		});
		transitSearchButton = findViewById(com.drarenor.transitworld.jaipur.R.id.transitSearchButton);
		transitSearchButton.setBackgroundResource(com.drarenor.transitworld.jaipur.R.drawable.blue_button_background);
		// Without a network at startup, the user is pointed to the station search screen, which
		// does not depend on the map search.
		if (!isNetworkAvailable()) {
			dataMessageView.setText(com.drarenor.transitworld.jaipur.R.string.no_location_search_stations);
			transitSearchButton.setVisibility(View.VISIBLE);
		}
		transitSearchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openTransitStations();
			}
		});
		progressBar = findViewById(com.drarenor.transitworld.jaipur.R.id.progressBar);
		departuresList = findViewById(com.drarenor.transitworld.jaipur.R.id.lvExp);
		departuresAdapter = new StationListAdapter(appContext);
		departuresList.setAdapter(departuresAdapter);
		// onMapReady is called later on the main thread once the map exists, and it installs the
		// listeners that drive searching.
		mapFragment.getMapAsync(this);
		ImageView reloadButton = findViewById(com.drarenor.transitworld.jaipur.R.id.reloadButton);
		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshDepartures(searchLocation);
			}
		});
		// checkPlayServices may show a repair dialog or finish the activity. Only when it succeeds
		// is the location setting checked and the disabled-location dialog shown.
		if (checkPlayServices()) {
			if (!AppLogger.isLocationEnabled(appContext)) {
				showLocationDisabledDialog();
			}
		} else {
			Toast.makeText(appContext, "Google Play Services not available on this device", Toast.LENGTH_SHORT).show();
		}
		// The handler is bound to the main looper here. startRefreshLoop and stopRefreshLoop do
		// nothing while it is null.
		refreshHandler = new Handler();
		adContainer = findViewById(com.drarenor.transitworld.jaipur.R.id.adViewContainer);
		adFocusView = findViewById(com.drarenor.transitworld.jaipur.R.id.eltaria_bannerFocusView);
		try {
			// Install time gates banner ads. If the package lookup fails, a fixed fallback
			// timestamp is used instead.
			installTime = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
			installTime = 1617732109440L;
			e.printStackTrace();
		}
	}

	/**
	 * Builds the picker starting at the current time with 5-minute steps. A chosen date fills the
	 * time and date labels; a null result means "leave now", hiding the date label and clearing
	 * selectedDateTime. Either way the search re-runs at the last search point.
	 */
	private void setupDateTimePicker(final TextView tv, final TextView dateTV, final View divider) {
		Date date = new Date();
		dateTimePicker = new SingleDateAndTimePickerDialog.Builder(this)
				.mainColor(ContextCompat.getColor(this, com.drarenor.transitworld.jaipur.R.color.time_picker_main_color))
				.buttonOkText(getString(com.drarenor.transitworld.jaipur.R.string.ok))
				.todayText(getString(com.drarenor.transitworld.jaipur.R.string.leave_now))
				.defaultDate(date)
				.minutesStep(5)
				.displayListener(new SingleDateAndTimePickerDialog.DisplayListener() {
					@Override
					public void onDisplayed(SingleDateAndTimePicker picker) {
					}
				})
				.title(getString(com.drarenor.transitworld.jaipur.R.string.time_picker_leave))
				.listener(new SingleDateAndTimePickerDialog.Listener() {
					@Override
					public void onDateSelected(Date date) {
						// Cleared first so the picker can be shown again even when no date comes
						// back.
						dateTimePickerOpen = false;
						if (date != null) {
							SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
							selectedDateTime = date;
							tv.setText(timeFormat.format(selectedDateTime));

							dateTV.setVisibility(View.VISIBLE);
							divider.setVisibility(View.VISIBLE);
							dateTV.setText(sdf.format(selectedDateTime));
							refreshDepartures(searchLocation);
						} else {
							tv.setText(com.drarenor.transitworld.jaipur.R.string.leave_now);
							dateTV.setVisibility(View.GONE);
							divider.setVisibility(View.GONE);
							selectedDateTime = null;
							refreshDepartures(searchLocation);
						}
					}
				});
	}

	private Handler refreshHandler;
	/**
	 * Runs every 60 s. Online, it fetches again if no online result is held yet or the last fetch
	 * is over 10 minutes old. Otherwise it drops departures already gone from the cached list,
	 * relative to now or the chosen time. Offline, it recomputes from local data.
	 */
	private final Runnable refreshRunnable =
			new Runnable() {
				public void run() {
					if (!refreshPaused) {
						if (hasInternet) {
							if (needsFreshFetch) {
								refreshDepartures(searchLocation);
							} else if (new Date(lastFetchTime.getTime() + 10 * 60 * 1000).before(new Date())) {
								refreshDepartures(searchLocation);
							} else if (nearbyDepartures != null && nearbyDepartures.size() > 0) {
								if (selectedDateTime == null)
									departuresAdapter.setDepartures(OfflineStopFinder.removeDeparturesBefore(nearbyDepartures, new Date()));
								else {
									departuresAdapter.setDepartures(OfflineStopFinder.removeDeparturesBefore(nearbyDepartures, selectedDateTime));
								}
							}
						} else {
							loadStationsFromDatabase();
						}
					}
					// Rescheduling happens even while paused, so the loop keeps running until
					// stopRefreshLoop removes the pending callback.
					refreshHandler.postDelayed(refreshRunnable, 60000L);
				}
			};

	/**
	 * Removes the pending tick. Before onCreate has created the handler, this does nothing.
	 */
	private void stopRefreshLoop() {
		if (refreshHandler != null) {
			refreshHandler.removeCallbacks(refreshRunnable);
		}
	}

	/**
	 * Stopping first leaves at most one pending tick. Without it, each onPostResume would start
	 * another chain and ticks would multiply.
	 */
	private void startRefreshLoop() {
		stopRefreshLoop();
		if (refreshHandler != null) {
			refreshHandler.postDelayed(refreshRunnable, 60000L);
		}
	}

	/**
	 * Stores the map and installs two listeners: camera idle, which drives reverse geocoding and
	 * the search, and marker click, which opens a station's departures.
	 */
	@Override
	public void onMapReady(GoogleMap map) {
		AppLogger.log(logTag, "OnMapReady");
		googleMap = map;
		googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
			@Override
			public void onCameraIdle() {
				// Every idle event updates the centre and its address, even when the move is too
				// small to start a new search.
				centerLatLng = googleMap.getCameraPosition().target;
				AppLogger.log("mCenterLatLong", "" + centerLatLng);
				try {
					Location newLocation = new Location("");
					newLocation.setLatitude(centerLatLng.latitude);
					newLocation.setLongitude(centerLatLng.longitude);
					reverseGeocode(centerLatLng);
					if (isNetworkAvailable()) {
						locationText.setText(com.drarenor.transitworld.jaipur.R.string.getting_location_info);
					}
					AppLogger.log("onMapReady", "Evaluating location for data at " + newLocation);
					// With no earlier search, a centre at latitude 0 shows the no-results message
					// instead of searching. After a search, moves of 100 m or less are ignored: an
					// 80 m pan returns here, while a 150 m pan searches again.
					if (searchLocation == null) {
						if (newLocation.getLatitude() != 0) {
						} else {
							dataMessageView.setText(noResultsMessage);
							return;
						}
					} else if (searchLocation.distanceTo(newLocation) > 100) {

					} else {
						AppLogger.log("OnMapReady", "Too close from last location: " + searchLocation.distanceTo(newLocation));
						return;
					}
					searchLocation = newLocation;
					AppLogger.log("onMapReady", "Fetching Station Data at " + newLocation);
					// The first accepted idle after a deep link moves the camera to the link point
					// instead of searching. That move raises a later idle event, which goes
					// through the same checks.
					if (hasDeepLinkLocation) {
						centerMapOn(deepLinkLatLng);
						hasDeepLinkLocation = false;
					} else {
						refreshDepartures(searchLocation);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Each marker carries its Departures as tag. Returning true consumes the click, so the map
		// does not also centre on the marker or open its info window.
		googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				AnalyticsLogger.logStationDeparturesView(-1, "MapMarkerClick");
				StationListAdapter.showDepartureDialog((Departures) marker.getTag());
				return true;
			}
		});
	}

	/**
	 * Updates are requested only once per active period. Without fine-location permission, the
	 * permission dialog is shown instead. Results arrive on the calling thread's looper, the main
	 * one when called from onResume.
	 */
	private void startLocationUpdates() {
		if (!locationUpdatesActive) {
			if (ActivityCompat.checkSelfPermission((Context) this, Manifest.permission.ACCESS_FINE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				showLocationPermissionDialog();
			} else {
				locationUpdatesActive = true;
				fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
			}
		}
	}
	private void stopLocationUpdates() {
		if (!locationUpdatesActive) {
			Log.d(logTag, "stopLocationUpdates: updates never requested, no-op.");
			return;
		}
		fusedLocationClient.removeLocationUpdates(locationCallback).addOnCompleteListener(this, new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				// The flag is cleared after removal finishes, so the next startLocationUpdates
				// (onResume) requests updates again.
				locationUpdatesActive = false;
			}
		});
	}
	/**
	 * Each fix becomes myLocation and moves the camera there, and that move then leads to a
	 * camera-idle search.
	 */
	private void createLocationCallback() {
		locationCallback = new LocationCallback() {
			@Override
			public void onLocationResult(LocationResult locationResult) {
				super.onLocationResult(locationResult);
				myLocation = locationResult.getLastLocation();
				updateMapLocation(myLocation);
				AppLogger.log(logTag, "LocationCallback: " + locationResult.toString());
			}
		};
	}
	private void openLocationSettings() {
		Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(viewIntent);
	}

	/**
	 * The dialog cannot be cancelled by touching outside, so one button must be pressed. OK opens
	 * the app's settings. Close blocks further location dialogs until onStop and falls back to an
	 * IP-based approximate location.
	 */
	protected void showLocationPermissionDialog() {
		if (!permissionDialogShown) {
			SweetAlertDialog locationDialog =
					new SweetAlertDialog(this, 3).setTitleText(getString(com.drarenor.transitworld.jaipur.R.string.permission_required_title))
							.setContentText(getString(com.drarenor.transitworld.jaipur.R.string.permission_required_message))
							.setConfirmText(getString(com.drarenor.transitworld.jaipur.R.string.ok))
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismissAlert();
									AppLogger.openAppSettings(appContext);
								}
							})
							.setCancelText(getString(com.drarenor.transitworld.jaipur.R.string.close))
							.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									permissionDialogShown = true;
									fetchApproxLocation();
									sweetAlertDialog.dismissAlert();
								}
							});
			locationDialog.setCancelable(false);
			if (!((Activity) HomeActivity.appContext).isFinishing()) {
				locationDialog.show();
			}
		}
	}
	/**
	 * Same flow as the permission dialog, but OK opens the system location settings screen.
	 */
	protected void showLocationDisabledDialog() {
		if (!permissionDialogShown) {
			SweetAlertDialog locationDialog =
					new SweetAlertDialog(this, 3).setTitleText(getString(com.drarenor.transitworld.jaipur.R.string.location_disabled_title))
							.setContentText(getString(com.drarenor.transitworld.jaipur.R.string.location_disabled_message))
							.setConfirmText(getString(com.drarenor.transitworld.jaipur.R.string.ok))
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismissAlert();
									openLocationSettings();
								}
							})
							.setCancelText(getString(com.drarenor.transitworld.jaipur.R.string.close))
							.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									permissionDialogShown = true;
									fetchApproxLocation();
									sweetAlertDialog.dismissAlert();
								}
							});
			locationDialog.setCancelable(false);
			if (!((Activity) HomeActivity.appContext).isFinishing()) {
				locationDialog.show();
			}
		}
	}
	@Override
	public void onLocationChanged(Location location) {
		try {
			if (location != null) {
				myLocation = location;
			}
			AppLogger.log("Home My Location:", myLocation.getLatitude() + ", " + myLocation.getLongitude());
			updateMapLocation(location);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The Amazon helper refreshes on every start. The Play helper has no matching call here.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (amazonBillingClient != null)
			amazonBillingClient.refresh();
	}
	/**
	 * Resets the first-result zoom and resumes location updates. Premium state and ads are
	 * re-evaluated on every resume until a purchase is recorded in preferences.
	 */
	@Override
	public void onResume() {
		super.onResume();
		needsInitialZoom = true;
		startLocationUpdates();
		AppLogger.log(logTag, "OnResume");
		drawerLayout.closeDrawers();
		if (!hasPurchaseRecorded()) {
			refreshPremiumState();
		}
	}
	/**
	 * Resetting permissionDialogShown lets the location dialogs appear again on the next start.
	 * The refresh loop and banner refresh stop while the screen is hidden.
	 */
	@Override
	protected void onStop() {
		permissionDialogShown = false;
		AppLogger.log(logTag, "OnStop");
		stopRefreshLoop();
		if (bannerAds != null) {
			bannerAds.cancelRefresh();
		}
		super.onStop();
	}
	/**
	 * Location updates stop on pause, and onResume requests them again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		AppLogger.log(logTag, "OnPause");
		stopLocationUpdates();
	}
	/**
	 * Releases ad helpers and closes the shared realtime cache, which other holders of the static
	 * field then find closed.
	 */
	@Override
	protected void onDestroy() {
		AppLogger.log(logTag, "OnDestroy");
		selectedDateTime = null;
		nearbyDepartures = new ArrayList<>();
		if (bannerAds != null) {
			bannerAds.destroy();
		}
		if (interstitialAds != null) {
			interstitialAds.destroy();
		}
		if (realtimeCache != null) {
			realtimeCache.close();
		}
		super.onDestroy();
	}
	/**
	 * The refresh loop starts after resume completes and is paired with stopRefreshLoop in onStop.
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();
		AppLogger.log(logTag, "onPostResume");
		startRefreshLoop();
	}
	/**
	 * Returns true only when Play services report success. A user-resolvable error shows Google's
	 * repair dialog with request code 9000; any other error finishes the activity. Both failure
	 * cases return false.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(this);
		if (result != ConnectionResult.SUCCESS) {
			if (googleAPI.isUserResolvableError(result)) {
				googleAPI.getErrorDialog(this, result, 9000).show();
			} else {
				AppLogger.log(logTag, "Not able to get play services. Finishing activity.");
				finish();
			}
			return false;
		}
		return true;
	}
	/**
	 * setMyLocationEnabled throws SecurityException without a location permission, so the
	 * my-location layer is turned on only when fine or coarse permission is granted.
	 */
	private void updateMapLocation(Location location) {
		AppLogger.log(logTag, "Reaching map" + googleMap);
		if (googleMap == null) {
			Toast.makeText(getApplicationContext(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
			return;
		}
		if (ActivityCompat.checkSelfPermission((Context) this, Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission((Context) this, Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {
			googleMap.setMyLocationEnabled(true);
		}
		moveCameraTo(location);
	}
	/**
	 * Applies the fixed zoom and tilt, reapplies the gesture and control settings on every call,
	 * repositions the my-location button, then moves the camera instantly and geocodes the new
	 * point.
	 */
	private void moveCameraTo(Location location) {
		LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
		CameraPosition cameraPosition =
				new CameraPosition.Builder().target(currentLatLng).zoom(zoomLevel).tilt(tilt).build();
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		mapUiSettings = googleMap.getUiSettings();
		mapUiSettings.setMyLocationButtonEnabled(true);
		mapUiSettings.setScrollGesturesEnabled(true);
		mapUiSettings.setZoomGesturesEnabled(true);
		mapUiSettings.setTiltGesturesEnabled(false);
		mapUiSettings.setRotateGesturesEnabled(false);
		mapUiSettings.setCompassEnabled(false);
		mapUiSettings.setZoomControlsEnabled(false);
		View mapView = mapFragment.getView();
		// The button and watermark are found by tag inside the map view. When both exist, the
		// button moves to the bottom-left just above the watermark.
		if (mapView != null && mapView.findViewWithTag("GoogleMapMyLocationButton") != null
				&& mapView.findViewWithTag("GoogleWatermark") != null) {
			View locationButton = mapView.findViewWithTag("GoogleMapMyLocationButton");
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
			// The END rules exist only from API 17, so they are cleared only there, together with
			// the RIGHT rules they would otherwise override.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				rlp.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
				rlp.addRule(RelativeLayout.ALIGN_END, 0);
			}
			rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			rlp.addRule(RelativeLayout.ALIGN_RIGHT, 0);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			View watermarkButton = mapView.findViewWithTag("GoogleWatermark");
			// The left margin matches the watermark's left edge and the bottom margin adds its
			// height. For example, a watermark at left 16 with height 30 gives margins of 16 and
			// 46.
			rlp.setMargins(watermarkButton.getLeft(), 0, 0, watermarkButton.getHeight() + watermarkButton.getLeft());
		}
		googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		reverseGeocode(currentLatLng);
	}
	protected String addressDetail;
	protected String addressName;
	/**
	 * Shows the "getting location" text until an address is known, and the two-line centre address
	 * after that.
	 */
	protected void updateLocationText() {
		try {
			if (centerAddress == null || centerAddress.isEmpty()) {
				locationText.setText(com.drarenor.transitworld.jaipur.R.string.getting_location_info);
			} else
				locationText.setText(centerAddress);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * GeocodeTask resolves the point off the main thread. The result arrives in onPostExecute,
	 * which hands it on as an Address. A null address leaves the label, the centre place and the
	 * pin unchanged.
	 */
	protected void reverseGeocode(final LatLng currentLatLng) {
		new GeocodeTask(appContext) {
			@Override
			protected void onPostExecute(Object addressObj) {
				onAddressResolved((Address) addressObj);
			}

			protected void onAddressResolved(Address address) {
				super.onPostExecute(address);
				if (address != null) {
					String fullAddress = address.getAddressLine(0);
					// The first comma-separated part becomes the name and the rest the detail.
					String[] fullAddressArray = fullAddress.split(",", 2);
					addressName = fullAddressArray[0];
					if (fullAddressArray.length > 1)
						addressDetail = fullAddressArray[1].trim();
					else
						addressDetail = "";
					// For "12 Main Road, Sector 5, City", the name is "12 Main Road" and the
					// detail is "Sector 5, City".
					centerAddress = addressName + System.getProperty("line.separator") + addressDetail;
					centerPlace = SavedPlace.create(addressName, addressDetail,"", currentLatLng);
					// The centre pin appears only when the device fix is more than 200 m from the
					// search point, so the route-to-centre action is offered only for a distant
					// centre.
					if (myLocation != null && searchLocation != null
							&& myLocation.distanceTo(searchLocation) > 200) {
						centerPin.setVisibility(View.VISIBLE);
					} else
						centerPin.setVisibility(View.GONE);
					updateLocationText();
				}
			}
		}.execute(new LatLng[]{currentLatLng});
	}
	/**
	 * Code 1979 comes from the station and departure lists. Offline, the returned point is used
	 * directly with an offline search; online, the camera moves there and the idle listener
	 * searches. Code 1405 comes from the route planner and shows the rating dialog, then possibly
	 * an interstitial.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from a started activity suppresses the ad-network reload in the next
		// refreshPremiumState.
		checkAdsOnResume = false;
		locationUpdatesActive = true;
		if (requestCode == 1979) {
			AppLogger.log(logTag, "Returned from other activity.");
			if (resultCode == RESULT_OK) {
				if (!isNetworkAvailable()) {
					double lat = data.getExtras().getDouble("lat");
					double lng = data.getExtras().getDouble("lon");
					String nameString = data.getExtras().getString("address");
					locationText.setText(nameString);
					searchLocation = new Location("");
					searchLocation.setLatitude(lat);
					searchLocation.setLongitude(lng);
					centerLatLng = new LatLng(lat, lng);
					loadStationsFromDatabase();
				} else {
					LatLng departureLatLng = new LatLng(data.getExtras().getDouble("lat"), data.getExtras().getDouble("lon"));
					centerMapOn(departureLatLng);
				}
			}
		} else if (requestCode == 1405) {
			RatingDialog.Builder ratingDialog = new RatingDialog.Builder(this)
					.setThreshold(4.0f)
					.setSessionCount(3)
					.setRatingBarColor(com.drarenor.transitworld.jaipur.R.color.green_dark).setFeedbackListener(new RatingDialog.Builder.FeedbackListener() {
						@Override
						public void onFeedback(String feedback) {
							AnalyticsLogger.logUserFeedback(appContext, feedback);
						}
					});
			ratingDialog.build().show();
			maybeShowInterstitial();
		}
	}
	/**
	 * Moves the camera instantly at the fixed zoom and tilt. The move raises a camera-idle event,
	 * so a search may follow. It does nothing while the map is not ready.
	 */
	private void centerMapOn(LatLng target) {
		CameraPosition cameraPosition =
				new CameraPosition.Builder().target(target).zoom(zoomLevel).tilt(tilt).build();
		if (googleMap != null) {
			googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		}
	}
	/**
	 * Needs a search point and does nothing without one. The title is marked offline even when the
	 * computed result later turns out empty.
	 */
	private void loadStationsFromDatabase() {
		if (searchLocation != null) {
			progressBar.setVisibility(View.VISIBLE);
			if (dataMessageView.getVisibility() == View.VISIBLE) {
				dataMessageView.setText(com.drarenor.transitworld.jaipur.R.string.slideup_searching_departures_nearby);
				goButton.setVisibility(View.GONE);
				transitSearchButton.setVisibility(View.GONE);
			}
			titleText.setText(getString(com.drarenor.transitworld.jaipur.R.string.title_activity_departures_list)
					+ getString(com.drarenor.transitworld.jaipur.R.string.offline));
			new StationLoadTask().execute();
		}
	}
	/**
	 * doInBackground computes stops near searchLocation for now or the chosen time. onPostExecute
	 * runs on the main thread: it shows the result, marks an online fetch as due and re-probes
	 * connectivity, so the next loop tick may switch back to online data.
	 */
	private class StationLoadTask extends AsyncTask<Void, String, Void> {
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			showStationMarkers(nearbyDepartures);
			needsFreshFetch = true;
			checkInternetConnectivity();
		}
		protected Void doInBackground(Void... voids) {
			if (selectedDateTime == null)
				nearbyDepartures = OfflineStopFinder.findNearbyOfflineStops(searchLocation, new Date(), allStations, lineColors);
			else {
				nearbyDepartures =
						OfflineStopFinder.findNearbyOfflineStops(
								searchLocation, selectedDateTime, allStations, lineColors);
			}
			return null;
		}
	}
	/**
	 * Reports only whether an active network is connected. Actual reachability is probed
	 * separately by ConnectivityCheckTask into hasInternet.
	 */
	protected boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager =
				(ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	/**
	 * The parameter hides the field of the same name. Only a non-null point with reachability, a
	 * connected network and online mode takes the online path; everything else loads offline data.
	 */
	private void refreshDepartures(Location searchLocation) {
		lastFetchTime = new Date();
		// Cancels the departure requests of an earlier search, tagged with this activity, so a late
		// answer does not replace the new one.
		requestQueue.cancelAll(this);
		if (searchLocation != null && hasInternet && isNetworkAvailable() && isOnlineMode) {
			progressBar.setVisibility(View.VISIBLE);
			if (dataMessageView.getVisibility() == View.VISIBLE) {
				dataMessageView.setText(com.drarenor.transitworld.jaipur.R.string.slideup_searching_departures_nearby);
			}
			fetchNearbyDepartures(searchLocation);
		} else {
			loadStationsFromDatabase();
		}
	}
	/**
	 * Requests departures for the point and time. A non-empty parsed result is shown and becomes
	 * the new search point, and needsFreshFetch is cleared. An empty result, a parse failure or a
	 * network error falls back to offline data, and only the network error shows a toast.
	 */
	private void fetchNearbyDepartures(final Location location) {
		String awsBaseUrl = getString(com.drarenor.transitworld.jaipur.R.string.aws_base_url);
		final double lat = location.getLatitude();
		final double lon = location.getLongitude();
		final Date searchDateTime = selectedDateTime == null ? new Date() : selectedDateTime;
		String uri = TransitUtils.buildUrl(awsBaseUrl, lat, lon, searchDateTime);
		AppLogger.log("getNearbyStationInfo", "Real time URI: " + uri);

		JsonObjectRequest jsonObjectRequest =
				new JsonObjectRequest(Request.Method.GET, uri, null,
						new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Gson gson = new Gson();
							NearbyResponse dataFeed = gson.fromJson(response.toString(), NearbyResponse.class);
							ArrayList<Departures> routes =
									TransitUtils.buildRoutes(dataFeed, selectedDateTime != null ? selectedDateTime : new Date());
							if (routes.size() > 0) {
								showStationMarkers(routes);
								needsFreshFetch = false;
								searchLocation = location;
								titleText.setText(getString(com.drarenor.transitworld.jaipur.R.string.title_activity_departures_list));
							} else {
								loadStationsFromDatabase();
							}
						} catch (Exception e) {
							e.printStackTrace();
							loadStationsFromDatabase();
						}
					}
				},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								AppLogger.log("getNearbyStationInfo", "Volley Error: " + error.getMessage());
								Toast.makeText(appContext, getString(com.drarenor.transitworld.jaipur.R.string.toast_displaying_offline_data), Toast.LENGTH_SHORT).show();
								loadStationsFromDatabase();
							}
						});
		// A 5000 ms timeout, no retries and no backoff, so a slow server leads to the offline
		// fallback after a single attempt.
		jsonObjectRequest.setRetryPolicy(
				new DefaultRetryPolicy(
						5000, 0, 0.0f));
		// The tag is what lets refreshDepartures cancel this request when a newer search starts.
		jsonObjectRequest.setTag(this);
		requestQueue.add(jsonObjectRequest);
	}
	/**
	 * OK opens the wireless settings. Cancel, while the message line is visible, shows the hint
	 * and button for the offline station search.
	 */
	protected void showNoInternetDialog() {
		SweetAlertDialog dialog =
				new SweetAlertDialog(appContext, 3)
						.setTitleText(getString(com.drarenor.transitworld.jaipur.R.string.internet_required_title))
						.setContentText(getString(com.drarenor.transitworld.jaipur.R.string.internet_required_message))
						.setConfirmText(getString(com.drarenor.transitworld.jaipur.R.string.ok))
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismissAlert();
						Intent intentOpenwire = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
						startActivity(intentOpenwire);
					}
				})
						.setCancelText(getString(com.drarenor.transitworld.jaipur.R.string.cancel))
						.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.dismissAlert();
								if (dataMessageView.getVisibility() == View.VISIBLE) {
									dataMessageView.setText(com.drarenor.transitworld.jaipur.R.string.no_location_search_stations);
									transitSearchButton.setVisibility(View.VISIBLE);
								}
							}
						});
		if (!((Activity) HomeActivity.appContext).isFinishing()) {
			dialog.show();
		}
	}
	/**
	 * Probes a public endpoint that answers HTTP 204 with an empty body. Any other code, a
	 * non-zero length or an IOException counts as no internet. The connect timeout is 500 ms, and
	 * onPostExecute stores the result in hasInternet on the main thread.
	 */
	class ConnectivityCheckTask extends AsyncTask<Void, Void, Boolean> {
		protected Boolean doInBackground(Void... params) {
			try {
				URL url = null;
				try {
					url = new URL("https://clients3.google.com/generate_204");
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
					return false;
				}
				HttpURLConnection urlConnection = null;
				try {
					urlConnection = (HttpURLConnection) url.openConnection();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
				urlConnection.setRequestProperty("User-Agent", "Android");
				urlConnection.setRequestProperty("Connection", "close");
				urlConnection.setConnectTimeout(500);
				urlConnection.connect();
				return (urlConnection.getResponseCode() == 204 && urlConnection.getContentLength() == 0);
			} catch (IOException e) {
				return false;
			}
		}
		protected void onPostExecute(Boolean result) {
			setOnlineState(result);
		}
		protected void setOnlineState(Boolean state) {
			hasInternet = state;
		}
	}
	/**
	 * Width is density/8 and height is width×1.35 truncated, so 480 dpi gives a 60×81 pixel
	 * bitmap. showStationMarkers builds it once per call and shares it among all markers.
	 */
	private BitmapDescriptor createMarkerIcon(Drawable markerDrawable) {
		Canvas canvas = new Canvas();
		int width = screenDensity / 8;
		int height = (int) (width * 1.35);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas.setBitmap(bitmap);
		markerDrawable.setBounds(0, 0, width, height);
		markerDrawable.draw(canvas);
		return BitmapDescriptorFactory.fromBitmap(bitmap);
	}
	/**
	 * Always stores the list as the current result. The map and list update only while the list
	 * view is visible. A non-empty list replaces all markers and, once after onCreate or resume,
	 * fits the camera; an empty list shows the no-results state.
	 */
	public void showStationMarkers(ArrayList<Departures> stationList) {
		nearbyDepartures = stationList;
		if (this.departuresList.getVisibility() == View.VISIBLE) {
			this.progressBar.setVisibility(View.INVISIBLE);
			if (stationList.size() > 0) {
				dataMessageView.setVisibility(View.GONE);
				goButton.setVisibility(View.GONE);
				transitSearchButton.setVisibility(View.GONE);
				departuresAdapter.setDepartures(stationList);
				googleMap.clear();
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				Drawable markerDrawable = appContext.getResources().getDrawable(com.drarenor.transitworld.jaipur.R.drawable.station_marker_drawable);
				BitmapDescriptor bitmapMarker = createMarkerIcon(markerDrawable);
				for (int i = 0; i < stationList.size(); i++) {
					Departures station = stationList.get(i);
					googleMap.addMarker(
									new MarkerOptions()
											.position(new LatLng(station.lat, station.lon))
											.title(station.name).icon(bitmapMarker))
							.setTag(station);
					builder.include(new LatLng(station.lat, station.lon));
				}
				LatLngBounds bounds = builder.build();
				if (needsInitialZoom) {
					zoomToBounds(bounds);
					needsInitialZoom = false;
				}
			} else {
				showNoResults();
			}
		}
	}
	/**
	 * Builds a box centred on the map centre using the larger distance to either corner on each
	 * axis, so the centre stays in the middle. For example, centre latitude 10.00 with stations
	 * from 9.99 to 10.03 gives 0.03 and a box from 9.97 to 10.03. Padding is 5 pixels.
	 */
	private void zoomToBounds(LatLngBounds latLngBounds) {
		if (centerLatLng == null)
			centerLatLng = new LatLng(searchLocation.getLatitude(), searchLocation.getLongitude());
		double latitudeDifference1 = Math.abs(latLngBounds.southwest.latitude - centerLatLng.latitude);
		double latitudeDifference2 = Math.abs(latLngBounds.northeast.latitude - centerLatLng.latitude);
		double latitudeDifference = (latitudeDifference1 > latitudeDifference2) ? latitudeDifference1 : latitudeDifference2;
		double longitudeDifference1 = Math.abs(latLngBounds.southwest.longitude - centerLatLng.longitude);
		double longitudeDifference2 = Math.abs(latLngBounds.northeast.longitude - centerLatLng.longitude);
		double longitudeDifference = (longitudeDifference1 > longitudeDifference2) ? longitudeDifference1 : longitudeDifference2;
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		builder.include(centerLatLng);
		builder.include(new LatLng(centerLatLng.latitude + latitudeDifference, centerLatLng.longitude + longitudeDifference));
		builder.include(new LatLng(centerLatLng.latitude - latitudeDifference, centerLatLng.longitude - longitudeDifference));
		LatLngBounds newLatLngBounds = builder.build();
		int padding = 5;
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(newLatLngBounds, padding);
		googleMap.animateCamera(cameraUpdate);
	}

	/**
	 * Clears markers and the list, shows the message with the recentre button and stops the
	 * progress bar.
	 */
	public void showNoResults() {
		googleMap.clear();
		departuresAdapter.setDepartures(new ArrayList<Departures>());
		dataMessageView.setVisibility(View.VISIBLE);
		dataMessageView.setText(noResultsMessage);
		goButton.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(com.drarenor.transitworld.jaipur.R.menu.home_menu, menu);
		return true;
	}
	/**
	 * The drawer toggle gets the item first so the navigation icon opens the drawer. The route
	 * planner opens with no destination. The call falls through to the superclass even after
	 * handling an item.
	 */
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		int id = item.getItemId();
		if (id == com.drarenor.transitworld.jaipur.R.id.routePlannerButton) {
			if (savedPlaces == null) {
				savedPlaces = AppLogger.loadSavedItems(appContext, gson);
			}
			openRoutePlanner((SavedPlace) null);
		} else if (id == com.drarenor.transitworld.jaipur.R.id.searchButton) {
			AnalyticsLogger.logSearchButton();
			openTransitStations();
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Syncs the toggle icon with the drawer state after any restore has run.
		super.onPostCreate(savedInstanceState);
		drawerToggle.syncState();
	}
	@Override
	public void onBackPressed() {
		// Gravity.START is the side of the navigation drawer.
		boolean drawerOpen = drawerLayout.isDrawerOpen(Gravity.START);
		if (drawerOpen) {
			drawerLayout.closeDrawer(Gravity.START);
		}
		// Back closes an open date/time picker before it may leave the activity; an open drawer is
		// closed as well, and back goes on to the activity only if neither was open.
		if (dateTimePickerOpen) {
			dateTimePicker.close();
			dateTimePickerOpen = false;
		} else if (!drawerOpen)
			super.onBackPressed();
	}
	/**
	 * Items are compared by identity against MenuItem constants. The clicked row is marked checked
	 * and the drawer closes after any action.
	 */
	private void onMenuItemSelected(int position) {
		MenuItem menuItem = menuItems.get(position);
		drawerList.setItemChecked(position, true);
		if (menuItem == MenuItem.MENU_ABOUT) {
			showAbout();
		} else if (menuItem == MenuItem.MENU_STATIONS) {
			openTransitStations();
		} else if (menuItem == MenuItem.MENU_GO_PREMIUM) {
			launchPurchase();
		} else if (menuItem == MenuItem.MENU_TARIFF) {
			openTariffPlans();
		} else if (menuItem == MenuItem.MENU_DEPARTURES) {
			openDepartures();
		} else if (menuItem == MenuItem.MENU_CLEAR_HISTORY) {
			AppLogger.showClearHistoryDialog(appContext);
		} else if (menuItem == MenuItem.MENU_TRANSIT_MAPS) {
			AnalyticsLogger.logOfflineMapCatalogView("Menu");
			openTransitMaps();
		} else if (menuItem == MenuItem.MENU_FEEDBACK) {
			AppLogger.showFeedbackDialog(appContext);
		} else if (menuItem == MenuItem.MENU_PRIVACY) {
			PrivacyDialog.show(this, createPurchaseClickListener());
		} else if (menuItem == MenuItem.MENU_RATE_US) {
			rateApp();
		} else if (menuItem == MenuItem.MENU_EXPLORE_MORE) {
			openExploreApps();
		}
		drawerLayout.closeDrawer(drawerPane);
	}
	private void openExploreApps() {
		Intent intent = new Intent(this, AllAppsActivity.class);
		intent.putExtra("DEVELOPER_NAME", "Northbeam Studio");
		startActivity(intent);
	}
	/**
	 * Tries the store app's market scheme first. With no app to handle it, it opens the web
	 * listing, and a failure there is ignored.
	 */
	private void rateApp() {
		final String appPackageName = appContext.getPackageName();
		try {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
				AppLogger.log(logTag, "Not able to open store intent!" + anfe.getMessage());
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Passes the map centre as lat and lng. The chosen station comes back through request code
	 * 1979 in onActivityResult.
	 */
	public void openTransitStations() {
		Intent stationsIntent = new Intent(this, TransitStationsListActivity.class);
		Bundle detailsBundle = new Bundle();
		detailsBundle.putDouble("lat", centerLatLng.latitude);
		detailsBundle.putDouble("lng", centerLatLng.longitude);
		stationsIntent.putExtras(detailsBundle);
		startActivityForResult(stationsIntent, 1979);
	}
	public void openDepartures() {
		Intent stationsIntent = new Intent(this, TransitDeparturesListActivity.class);
		startActivityForResult(stationsIntent, 1979);
	}
	/**
	 * onActivityResult has no branch for 1002, though returning still clears checkAdsOnResume
	 * there.
	 */
	public void openTransitMaps() {
		Intent mapsIntent = new Intent(this, TransitMapListActivity.class);
		startActivityForResult(mapsIntent, 1002);
	}
	public void openTariffPlans() {
		AnalyticsLogger.logOpenTariffInfo();
		Intent tariffIntent = new Intent(this, TariffPlanListActivity.class);
		startActivityForResult(tariffIntent, 1001);
	}
	/**
	 * Every coordinate is passed as a string, and empty strings stand for an unknown destination.
	 * The result comes back under code 1405, which triggers the rating dialog.
	 */
	public void launchRoutePlanner(String startPlaceName, String startAddress, String startLat, String startLng, String startPlaceId, String destinationStationName, String destinationStationAddress, String destination_lat, String destination_lng, String destinationPlaceId, Boolean isMyLocationAvailable) {
		Bundle detailsBundle = new Bundle();
		detailsBundle.putString("startPlaceName", startPlaceName);
		detailsBundle.putString("startPlaceAddress", startAddress);
		detailsBundle.putString("startPlaceLat", startLat);
		detailsBundle.putString("startPlaceLng", startLng);
		detailsBundle.putString("startPlaceId", startPlaceId);
		detailsBundle.putString("destinationPlaceName", destinationStationName);
		detailsBundle.putString("destinationAddress", destinationStationAddress);
		detailsBundle.putString("destinationPlaceLat", destination_lat);
		detailsBundle.putString("destinationPlaceLng", destination_lng);
		detailsBundle.putString("destinationPlaceId", destinationPlaceId);
		detailsBundle.putBoolean("isMyLocationAvailable", isMyLocationAvailable);
		Intent routeIntent = new Intent(this, RoutePlannerActivity.class);
		routeIntent.putExtras(detailsBundle);
		startActivityForResult(routeIntent, 1405);
	}

	public void showAbout() {
		Amplitude.getInstance().logEvent("OnStartAboutDialog");
		showAboutDialog();
	}

	/**
	 * The purchase listener is null when premium is owned or product details are missing, and it
	 * is passed to the about dialog as it is.
	 */
	public void showAboutDialog() {
		AboutDialog.show(this, getString(com.drarenor.transitworld.jaipur.R.string.app_name),
				"Northbeam Studio",
				"com.drarenor.transitworld.jaipur", getString(com.drarenor.transitworld.jaipur.R.string.privacy_policy_url),
				com.drarenor.transitworld.jaipur.R.drawable.map_box_shot, isAmazonBuild, premiumPurchased, createPurchaseClickListener(), createPrivacyClickListener(this), null);
	}

	/**
	 * Needs a network because the autocomplete adapter uses the Volley queue. The input starts
	 * with the geocoded centre. Done with a valid place sets its alias and type, stores home in
	 * front or work second, and saves the list. Callers load savedPlaces before calling.
	 */
	public void showSetPlaceDialog(final PlaceType placeType) {
		if (!isNetworkAvailable()) {
			showNoInternetDialog();
			return;
		}
		AnalyticsLogger.logSetHomeStarted(placeType);
		View view = View.inflate(appContext, com.drarenor.transitworld.jaipur.R.layout.set_home_dialog, null);
		final TextView tv = view.findViewById(com.drarenor.transitworld.jaipur.R.id.dialogName);
		final String place;
		if (placeType == PlaceType.HOME) {
			tv.setText(getString(com.drarenor.transitworld.jaipur.R.string.set_home_address));
			place = getString(com.drarenor.transitworld.jaipur.R.string.home);
		} else {
			tv.setText(getString(com.drarenor.transitworld.jaipur.R.string.set_work_address));
			place = getString(com.drarenor.transitworld.jaipur.R.string.work);
		}
		final AutoCompleteTextView locationInput = view.findViewById(com.drarenor.transitworld.jaipur.R.id.homeLocationTextView);
		locationInput.setThreshold(4);
		LatLng currentLatLng = centerLatLng;
		// The autocomplete bias needs a point, so the city default is used when the camera centre
		// is not known yet.
		if (currentLatLng == null) {
			String lat = getString(com.drarenor.transitworld.jaipur.R.string.lat);
			String lng = getString(com.drarenor.transitworld.jaipur.R.string.lng);
			currentLatLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
		}
		final PlaceAutoCompleteAdapter adapter =
				new PlaceAutoCompleteAdapter(appContext, com.drarenor.transitworld.jaipur.R.layout.custom_autocomplete_item, currentLatLng, requestQueue);
		locationInput.setAdapter(adapter);
		// Pressing Done without picking a suggestion saves the current map centre.
		selectedPlace = SavedPlace.create(addressName, addressDetail, "" , centerLatLng);
		locationInput.setText(centerAddress);
		locationInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
				locationInput.setSelection(0);
				// A null place from the adapter keeps the earlier candidate.
				Place p = adapter.getPlace(position);
				if (p != null) {
					selectedPlace = SavedPlace.create(p.getTitle(), p.getVicinity(), null, p.getLatLng());
				}
			}
		});
		final ImageView clearButton = view.findViewById(com.drarenor.transitworld.jaipur.R.id.clearButton);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				locationInput.setText("");
			}
		});
		final ImageView closeButton = view.findViewById(com.drarenor.transitworld.jaipur.R.id.closeButton);
		Button doneButton = view.findViewById(com.drarenor.transitworld.jaipur.R.id.doneButton);
		doneButton.setBackgroundResource(com.drarenor.transitworld.jaipur.R.drawable.blue_button_background);
		final Dialog dialog = new Dialog(appContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		doneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (SavedPlace.isValid(selectedPlace)) {
					selectedPlace.setAlias(place);
					selectedPlace.setPlaceType(placeType);
					if (placeType == PlaceType.HOME) {
						savedPlaces.pushFront(SavedItem.fromPlace(selectedPlace), true);
					} else {
						savedPlaces.insertSecond(SavedItem.fromPlace(selectedPlace), true);
					}
					AppLogger.saveSavedItems(appContext, savedPlaces);
					AnalyticsLogger.logSetHomeCompleted(placeType);
				}
				dialog.dismiss();
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		// Pins the dialog window to the top-left corner with zero offset.
		WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
		wlp.gravity = Gravity.TOP | Gravity.LEFT;
		wlp.x = 0;
		wlp.y = 0;
		dialog.getWindow().setAttributes(wlp);
		if (!((Activity) HomeActivity.appContext).isFinishing()) {
			dialog.show();
		}
		// setText above can start filtering, and this closes any dropdown that opened as a result.
		locationInput.dismissDropDown();
	}

	/**
	 * Works only with a network, otherwise it shows the no-internet dialog. The start is the
	 * device location when location is enabled and a fix exists, else the map centre's address and
	 * coordinates. The destination fields stay empty without a usable destination.
	 */
	private void openRoutePlanner(SavedPlace destinationPlace) {
		AnalyticsLogger.logStartRoutePlanner();
		if (isNetworkAvailable()) {
			String startPlaceName;
			String startPlaceAddress;
			String startPlaceLatitude;
			String startPlaceLongitude;
			String destinationPlaceName = "";
			String destinationPlaceAddress = "";
			String destinationPlaceId = "";
			String destinationPlaceLatitude = "";
			String destinationPlaceLongitude = "";
			boolean isMyLocation = false;
			if (AppLogger.isLocationEnabled(appContext) && myLocation != null) {
				startPlaceName = getString(com.drarenor.transitworld.jaipur.R.string.your_location);
				startPlaceAddress = centerAddress;
				startPlaceLatitude = "" + myLocation.getLatitude();
				startPlaceLongitude = "" + myLocation.getLongitude();
				isMyLocation = true;
				// In this branch the destination must pass SavedPlace.isValid, whereas the
				// map-centre branch below only requires it to be non-null.
				if (SavedPlace.isValid(destinationPlace)) {
					destinationPlaceName = destinationPlace.getName();
					destinationPlaceAddress = destinationPlace.getSubtitle();
					if (destinationPlace.getGeoCoordinate() != null) {
						destinationPlaceLatitude = "" + destinationPlace.getGeoCoordinate().latitude;
						destinationPlaceLongitude = "" + destinationPlace.getGeoCoordinate().longitude;
					}
					if (destinationPlace.getPlaceId() != null) {
						destinationPlaceId = destinationPlace.getPlaceId();
					}
				}
			} else {
				startPlaceName = centerAddress;
				startPlaceAddress = centerAddress;
				startPlaceLatitude = "" + centerLatLng.latitude;
				startPlaceLongitude = "" + centerLatLng.longitude;
				if (destinationPlace != null) {
					destinationPlaceName = destinationPlace.getName();
					destinationPlaceAddress = destinationPlace.getSubtitle();
					if (destinationPlace.getGeoCoordinate() != null) {
						destinationPlaceLatitude = "" + destinationPlace.getGeoCoordinate().latitude;
						destinationPlaceLongitude = "" + destinationPlace.getGeoCoordinate().longitude;
					}
					if (destinationPlace.getPlaceId() != null) {
						destinationPlaceId = destinationPlace.getPlaceId();
					}
				}
			}

			launchRoutePlanner(startPlaceName, startPlaceAddress, startPlaceLatitude, startPlaceLongitude, "", destinationPlaceName, destinationPlaceAddress, destinationPlaceLatitude, destinationPlaceLongitude, destinationPlaceId, isMyLocation);
		} else {
			showNoInternetDialog();
		}
	}
	/**
	 * Asks an IP-geolocation service for an approximate point. A response without lat and lon, or
	 * one that fails to parse, falls back to the city default, as does a network error. Each
	 * outcome recentres the map once, after one attempt with a 5 s timeout.
	 */
	private void fetchApproxLocation() {
		final Location approx = new Location("");
		Uri ipLookupUri = Uri.parse("http://ip-api.com/json");
		String uri = ipLookupUri.toString();
		JsonObjectRequest jsonObjectRequest =
				new JsonObjectRequest(Request.Method.GET, uri, null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									if (response.has("lat") && response.has("lon")) {
										approx.setLatitude(response.getDouble("lat"));
										approx.setLongitude(response.getDouble("lon"));
									} else {
										approx.setLatitude(Double.parseDouble(getString(com.drarenor.transitworld.jaipur.R.string.lat)));
										approx.setLongitude(Double.parseDouble(getString(com.drarenor.transitworld.jaipur.R.string.lng)));
									}
								} catch (JSONException e) {
									e.printStackTrace();
									approx.setLatitude(Double.parseDouble(getString(com.drarenor.transitworld.jaipur.R.string.lat)));
									approx.setLongitude(Double.parseDouble(getString(com.drarenor.transitworld.jaipur.R.string.lng)));
								}
								updateMapLocation(approx);
								AppLogger.log(logTag, "Approx Location: " + approx.toString());
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								AppLogger.log("getNetworkLocation", "Failed to get result from server: " + error);
								updateMapLocation(defaultLocation);
							}
						});
		jsonObjectRequest.setRetryPolicy(
				new DefaultRetryPolicy(
						5000, 0, 0.0f));
		requestQueue.add(jsonObjectRequest);
	}
	/**
	 * With no connected network, hasInternet is cleared at once. Otherwise the asynchronous probe
	 * decides it.
	 */
	private void checkInternetConnectivity() {
		if (isNetworkAvailable()) {
			new ConnectivityCheckTask().execute();
		} else {
			hasInternet = false;
		}
	}
	/**
	 * The focus view is shown when an ad loads and hidden when one fails to show. Clicking an ad
	 * of type "iap" starts the in-app purchase.
	 */
	private void loadAdNetwork() {
		AdNetworkLoader loader = new AdNetworkLoader(this);
		loader.setListener(new AdNetworkListener() {
			@Override
			public void onLeftApplication() {
			}
			@Override
			public void onAdLoaded() {
				adFocusView.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAdClosed() {
			}
			@Override
			public void onAdImpression() {
			}
			@Override
			public void onAdFailedToShow(String type) {
				adFocusView.setVisibility(View.GONE);
			}
			@Override
			public void onAdClicked(String type) {
				if (type.equals("iap")) {
					startIapFlow();
				}
			}
		});
		loader.load(true, true);

	}
	/**
	 * Public with a single View parameter, as a layout's onClick attribute requires.
	 */
	public void onPurchaseButtonClicked(View view) {
		Log.d("BILLING_TEST", "Purchase button clicked.");
		launchPurchase();
	}
	private View.OnClickListener createPrivacyClickListener(final Activity context) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PrivacyDialog.show(context, createPurchaseClickListener());
			}
		};
	}
	/**
	 * Returns null when premium is owned or product details are missing, so callers get no
	 * purchase action.
	 */
	private View.OnClickListener createPurchaseClickListener() {
		if (premiumPurchased || productDetails == null) {
			return null;
		}
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startIapFlow();
			}
		};
	}
	/**
	 * Does nothing until product details have loaded, and then uses the helper that matches the
	 * build.
	 */
	private void startIapFlow() {
		Amplitude.getInstance().logEvent("IAP_Started");
		if (productDetails != null) {
			if (isAmazonBuild) {
				amazonBillingClient.purchaseProduct(billingProductId);
			} else {
				playBilling.startPurchase(this, "inapp", billingProductId);
			}
		}
	}
	/**
	 * Uses the loaded product details when present. Otherwise it starts a purchase by product id
	 * directly.
	 */
	private void launchPurchase() {
		Amplitude.getInstance().logEvent("IAP_Started");
		if (isAmazonBuild) {
			if (productDetails != null)
				amazonBillingClient.launchPurchase(this, productDetails);
			else
				amazonBillingClient.purchaseProduct(billingProductId);
		} else {
			if (productDetails != null)
				playBilling.launchPurchase(this, productDetails);
			else
				playBilling.startPurchase(this, "inapp", billingProductId);
		}
	}
	/**
	 * onError and onPurchasedItemsLoaded unlock premium only when preferences already record the
	 * purchase. onPurchasesUpdated unlocks it for response codes 0 or 7 with a non-null list, and
	 * clears the flag for any other outcome.
	 */
	public PurchaseListener createBillingListener() {
		return new PurchaseListener() {
			@Override
			public void onError(int resultCode) {
				Log.d(logTag, "onServiceConnected: " + resultCode);
				if (hasPurchaseRecorded()) {
					onPremiumUnlocked();
				}
			}
			@Override
			public void onSkuDetailsLoaded(List<SkuDetail> skuDetails) {
				Log.d(logTag, "onSkuQueryResponse: " + skuDetails.toString());
			}
			@Override
			public void onPurchasedItemsLoaded(List<PurchasedItem> purchaseRecordList) {
				if (hasPurchaseRecorded()) {
					onPremiumUnlocked();
				}
				purchaseHistory = purchaseRecordList;
				if (purchaseHistory != null) {
					for (PurchasedItem purchaseItem : purchaseHistory) {
						Log.d(logTag, "onPurchaseHistoryResponse: " + purchaseItem.getSku());
					}
				}
			}
			@Override
			public void onPurchasesUpdated(int responseCode, List<PurchasedItem> purchases) {
				Log.d(logTag, "onPurchasesUpdated: " + responseCode);
				if ((responseCode == 0 || responseCode == 7) && purchases != null) {
					Amplitude.getInstance().logEvent("IAP_Purchased");
					onPremiumUnlocked();
					premiumPurchased = true;
				} else {
					premiumPurchased = false;
				}
			}
		};
	}
	/**
	 * Reads a boolean keyed by product id from the billing preferences file, and returns false
	 * when no entry exists.
	 */
	private boolean hasPurchaseRecorded() {
		return getSharedPreferences("ELTARIA_BILLING", 0).getBoolean(billingProductId, false);
	}
	/**
	 * Hides the ad container and upgrade button and destroys any banner. It does not reset the
	 * drawer menu already built.
	 */
	public void onPremiumUnlocked() {
		premiumPurchased = true;
		adContainer.setVisibility(View.GONE);
		goProButton.setVisibility(View.GONE);
		if (bannerAds != null) {
			bannerAds.destroy();
		}
	}
	/**
	 * Resets premiumPurchased, loads SKU details, initialises ads once and shows the upgrade
	 * button when a purchase is possible. From the fifth session it creates a new interstitial.
	 * Banners appear only five minutes after install: a resume at install+4 min hides them, and
	 * one at install+6 min shows and refreshes them.
	 */
	public void refreshPremiumState() {
		premiumPurchased = false;
		if (isAmazonBuild) {
			productDetails = amazonBillingClient.getSkuDetail(billingProductId);
		} else {
			productDetails = playBilling.getSkuDetail(billingProductId);
		}
		initAds();
		if (PurchaseUtils.canPurchase(appContext, billingProductId)) {
			goProButton.setVisibility(View.VISIBLE);
		}
		if (sessionCount >= 5) {
			if (interstitialAds != null) {
				interstitialAds.destroy();
			}
			interstitialAds = new InterstitialAdHelper(this, DataLoader.interstitialAdIds(this));
			interstitialAds.requestAd();
		}
		if (installTime + 5 * 60 * 1000L < System.currentTimeMillis()) {
			adContainer.setVisibility(View.VISIBLE);
			if (checkAdsOnResume) {
				loadAdNetwork();
			}
			if (bannerAds == null) {
				bannerAds =
						new BannerAdHelper(this, adContainer, adFocusView, DataLoader.bannerAdIds(this));
			}
			bannerAds.startRefresh();
		} else {
			adContainer.setVisibility(View.GONE);
		}
	}
	/**
	 * Shows an interstitial at most once per 30 minutes, measured from the stored last-ad time,
	 * and only when premium is not owned and an ad helper exists.
	 */
	private void maybeShowInterstitial() {
		if (!premiumPurchased) {
			if (interstitialAds != null) {
				long lastAdTime = AppLogger.getLastAdTime(this);
				if ((lastAdTime + 30 * 60 * 1000L) < System.currentTimeMillis()) {
					AppLogger.saveAdDisplayTime(this);
					interstitialAds.show();
				}
			}
		}
	}
	/**
	 * Collects ad ids by network key. The vungle id is picked by whether the device maker is
	 * Amazon.
	 */
	private Map<String, String> buildAdIds() {
		Map<String, String> adIds = new HashMap<>();
		adIds.put("admob_pub", getString(com.drarenor.transitworld.jaipur.R.string.admob_pub_id));
		adIds.put("admob", getString(com.drarenor.transitworld.jaipur.R.string.admob_app_id));
		adIds.put("mopub", getString(com.drarenor.transitworld.jaipur.R.string.mopub_banner_ad_unit_id));
		adIds.put("startapp", getString(com.drarenor.transitworld.jaipur.R.string.startapp_app_id));
		adIds.put("eltaria", "com.drarenor.transitworld.jaipur");
		adIds.put("amazon", getString(com.drarenor.transitworld.jaipur.R.string.amazon_app_id));
		adIds.put("kidoz", getString(com.drarenor.transitworld.jaipur.R.string.kidoz_security_token));
		adIds.put("vungle", getString(AppHelper.isAmazonManufacturer() ? com.drarenor.transitworld.jaipur.R.string.vungle_amzn_app_id : com.drarenor.transitworld.jaipur.R.string.vungle_play_app_id));
		return adIds;
	}
	/**
	 * Runs the initialiser only once, while no helper exists and no earlier init has succeeded.
	 */
	private void initAds() {
		if (!adsInitialized && adInitHelper == null) {
			adInitHelper = new AdInitHelper(this, buildAdIds());
			adsInitialized = adInitHelper.init(false, "Northbeam Studio", createPurchaseClickListener());
		}
	}
}

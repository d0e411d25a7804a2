/*
 * Keeps small pieces of app state: a session counter, the last ad time, an online-mode flag, a
 * messaging token, and the saved places and routes stored as one JSON list. Saved items move
 * through saveSavedItems, which writes the whole list, and loadSavedItems, which reads it and
 * drops entries without coordinates. updateHomeAndWork cuts the list down to home and work. The
 * dialog helpers share the static HomeActivity.savedPlaces list and cast their Context to
 * Activity, so they must be called with an Activity. The other helpers format times and durations
 * and build autocomplete and route request URLs, each carrying a key computed from the request
 * time and origin coordinates.
 */
package com.drarenor.transitworld.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.eltaria.widgets.SweetAlert.SweetAlertDialog;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.drarenor.transitworld.jaipur.R;
import com.drarenor.transitworld.main.util.TransitUtils;
import com.drarenor.transitworld.main.saved.PlaceType;
import com.drarenor.transitworld.main.saved.SavedItem;
import com.drarenor.transitworld.main.saved.SavedItemList;
import com.drarenor.transitworld.main.saved.SavedPlace;
import com.drarenor.transitworld.main.saved.SavedRoute;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers that share one private preferences file, "drarenor"; every key read or written below
 * lives in it.
 */
public class AppLogger {
	/**
	 * Read-modify-write on "session_count": the stored value starts at 0, so the first call stores
	 * 1. apply() writes in the background, but the in-memory value is updated at once, so the next
	 * read sees it.
	 */
	public static void incrementSessionCount(Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt("session_count", getSessionCount(context) + 1);
        editor.apply();
	}

    public static int getSessionCount(Context context) {
        return getPrefs(context).getInt("session_count", 0);
    }

	// Intentionally does nothing.
	public static void log(String tag, String message) {
	}

	/**
	 * Stores the current time as epoch milliseconds.
	 */
	public static void saveAdDisplayTime(Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong("adDisplayTime", new Date().getTime());
        editor.apply();
    }

    /**
     * Returns 0 when no ad time has been saved.
     */
    public static Long getLastAdTime(Context context) {
        return getPrefs(context).getLong("adDisplayTime", 0);
    }

    /**
     * Any 'a' or 'p' in either case counts as a marker, so "9:15 AM" and "9:15pm" both match. A
     * null string does not match.
     */
    private static boolean hasAmPmMarker(String time) {
		return time != null && (time.toLowerCase().contains("a") || time.toLowerCase().contains("p"));
	}

	/**
	 * "9:15 AM" contains a space and gets "hh:mm a". "9:15PM" gets "hh:mma". "21:15" and null fall
	 * through to the 24-hour "HH:mm".
	 */
	public static SimpleDateFormat getTimeFormat(String time) {
		if (hasAmPmMarker(time)) {
			if (time.contains(" ")) {
				return new SimpleDateFormat("hh:mm a", Locale.getDefault());
			} else {
				return new SimpleDateFormat("hh:mma", Locale.getDefault());
			}
		} else {
			return new SimpleDateFormat("HH:mm", Locale.getDefault());
		}
	}

	/**
	 * Picks a pattern from the shape of the sample: an ISO date-time such as "2026-12-13T09:15:00"
	 * gives "yyyy-MM-dd'T'HH:mm:ss", anything else the time pattern of getTimeFormat.
	 */
	public static SimpleDateFormat getDateFormat(String time) {
		if (time != null && time.contains("T"))
			return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		return getTimeFormat(time);
	}

	/**
	 * From KitKat on, the answer comes from the system location mode. Before that, it is true only
	 * when the allowed-providers string is non-empty.
	 */
	static boolean isLocationEnabled(Context context) {
		int locationMode = 0;
		String locationProviders;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				// If the setting is missing, locationMode stays 0, which is LOCATION_MODE_OFF, so
				// the method returns false.
				locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
		} else {
			locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
		}
	}

    /**
     * Replaces the whole stored list with this one. Nothing is merged.
     */
    public static void saveSavedItems(Context context, SavedItemList savedItemList) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        String jsonString = new Gson().toJson(savedItemList);
        editor.putString("StoredSavedObjectData", jsonString);
        editor.apply();
    }

    /**
     * Defaults to true until setOnlineMode stores a value.
     */
    static boolean isOnlineMode(Context context) {
        return getPrefs(context).getBoolean("onlineMode", true);
    }

    static void setOnlineMode(Context context, boolean value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean("onlineMode", value);
        editor.apply();
    }

    /**
     * An empty string is the default from getFirebaseToken and means no token has been stored yet.
     * The request is asynchronous, so the token is not available when this returns.
     */
    public static void fetchFirebaseTokenIfMissing(Context context) {
        if (getFirebaseToken(context).isEmpty()) {
            requestFirebaseToken(context);
        }
    }

    private static void requestFirebaseToken(final Context context) {
        OnCompleteListener<InstanceIdResult> firebaseListener = new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                // On failure the listener only logs and stores nothing, so a later
                // fetchFirebaseTokenIfMissing call asks again.
                if (!task.isSuccessful() || task.getResult() == null) {
                    Log.w("NOTIFICATIONS", "getInstanceId failed", task.getException());
                } else {
                    SharedPreferences.Editor editor = getPrefs(context).edit();
                    editor.putString("firebase_token", task.getResult().getToken());
                    editor.apply();
                }
            }
        };

        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(firebaseListener);
    }

    static String getFirebaseToken(Context context) {
        return getPrefs(context).getString("firebase_token", "");
    }

    /**
     * When the JSON parses to null, the method returns a new empty list and writes nothing.
     * Otherwise the filtered list is returned and also written back.
     */
    static SavedItemList loadSavedItems(Context context, Gson gson) {
        String json = getPrefs(context).getString("StoredSavedObjectData", "");
        SavedItemList savedItemList = gson.fromJson(json, SavedItemList.class);

        if (savedItemList != null) {
            return filterSavedPlaces(context, savedItemList);
        } else return new SavedItemList();
    }

    /**
     * Keeps places (type 0) that have a coordinate, and routes (type 1) whose start and end places
     * both have one. Any other object type is dropped. The result is saved, so every successful
     * load rewrites storage with the pruned list.
     */
    private static SavedItemList filterSavedPlaces(Context context, SavedItemList savedItemList) {
        SavedItemList filteredList =  new SavedItemList();

        for (SavedItem item : savedItemList) {
            if (item.getObjectType() == 0) { // place
                if (item.getSavedPlace().getGeoCoordinate() != null)
                    filteredList.add(item);
            } else if (item.getObjectType() == 1) { // route
                SavedRoute route = item.getSavedRoute();
                SavedPlace startPlace = route.getStartPlace();
                SavedPlace endPlace = route.getEndPlace();

                if (startPlace.getGeoCoordinate() != null && endPlace.getGeoCoordinate() != null)
                    filteredList.add(item);
            }
        }

        saveSavedItems(context, filteredList);

        return filteredList;
    }

	/**
	 * Reads the saved list only if the shared static list is still null, then replaces both the
	 * static list and storage with just the home and work places.
	 */
	static void showClearHistoryDialog(final Context context) {
		if (HomeActivity.savedPlaces == null)
			HomeActivity.savedPlaces = loadSavedItems(context, new Gson());
		HomeActivity.savedPlaces = updateHomeAndWork(context, HomeActivity.savedPlaces);
        
        // The integer passed to SweetAlertDialog picks its style. The OK button only dismisses,
        // because the clearing has already happened above.
        SweetAlertDialog alertDialog = new SweetAlertDialog(context, 3);

        alertDialog.setTitleText(context.getString(R.string.clear_history));
        alertDialog.setContentText(context.getString(R.string.history_cleared));
        alertDialog.setConfirmText(context.getString(R.string.ok));
        alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
    		@Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissAlert();
            }
        });

        alertDialog.setCanceledOnTouchOutside(true);

        // Skips showing while the Activity is finishing. Showing a dialog on a finishing Activity
        // would fail.
        if (!((Activity) context).isFinishing()) {
            alertDialog.show();
        }
    }

    static void showFeedbackDialog(final Context context) {
        View layout = View.inflate(context, R.layout.feedback_dialog, null);
        
        final EditText feedbackText = (EditText) layout.findViewById(R.id.feedbackMessage);
        ImageView closeButton = (ImageView) layout.findViewById(R.id.closeButton);
        Button sendButton = ((Button) layout.findViewById(R.id.sendButton));
        
        sendButton.setBackgroundResource(R.drawable.blue_button_background);

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);

        sendButton.setOnClickListener(new View.OnClickListener() {
    		@Override
            public void onClick(View v) {
    			// Only text that is not empty is sent, trimmed, through AnalyticsLogger, and a
    			// thank-you alert follows. The check is on the untrimmed text, so whitespace alone
    			// still counts as non-empty. Empty text just closes the dialog.
    			if (feedbackText.getText().length() > 0) {
    				AnalyticsLogger.logUserFeedback(context, feedbackText.getText().toString().trim());
    				dialog.dismiss();
    				
                    new SweetAlertDialog(context, 2)
    						.setTitleText(context.getString(R.string.thanks))
    						.setConfirmText(context.getString(R.string.close))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        		@Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissAlert();
                                }
                            })
   					.show();
    			} else {
    				dialog.dismiss();
    			}
            }
        });
        
        closeButton.setOnClickListener(new View.OnClickListener() {
    		@Override
            public void onClick(View v) {
    			// Close cancels the dialog, unlike send, which dismisses it.
    			dialog.cancel();
            }
        });

        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
    }
    
    /**
     * Opens the system details screen for this package. FLAG_ACTIVITY_NEW_TASK lets the call work
     * from a Context that is not an Activity.
     */
    static void openAppSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }
    	
	/**
	 * Builds a new list holding at most the home place, then the work place. This order matches
	 * what getHomePlace and getWorkPlace look for. The new list is saved in place of everything
	 * else and returned.
	 */
	private static SavedItemList updateHomeAndWork(Context context, SavedItemList savedItemList) {
		SavedPlace homePlace = getHomePlace(savedItemList);
		SavedPlace workPlace = getWorkPlace(savedItemList);
		SavedItemList newItems = new SavedItemList();

		if (homePlace != null) {
			newItems.add(SavedItem.fromPlace(homePlace));
		}
		if (workPlace != null) {
			newItems.add(SavedItem.fromPlace(workPlace));
		}

        Gson gson = new Gson();
        SharedPreferences.Editor editor = getPrefs(context).edit();
		String jsonString = gson.toJson(newItems);
		editor.putString("StoredSavedObjectData", jsonString);
		editor.apply();

        return newItems;
	}

    /**
     * Home is looked for only at index 0 and only for a place item. For [HOME, WORK, route] it
     * returns item 0. For [WORK, HOME] it returns null.
     */
    static SavedPlace getHomePlace(SavedItemList savedItemList) {
		if (savedItemList != null
				&& savedItemList.size() > 0
				&& savedItemList.get(0).getObjectType() == 0
				&& savedItemList.get(0).getSavedPlace().getPlaceType() == PlaceType.HOME) {
			return savedItemList.get(0).getSavedPlace();
		}
		return null;
	}
	
	/**
	 * Work may be at index 0 or 1. For [HOME, WORK] it returns item 1, and for [WORK] it returns
	 * item 0. A work place further down the list is not found.
	 */
	static SavedPlace getWorkPlace(SavedItemList savedItemList) {
		if (savedItemList != null
				&& savedItemList.size() > 0
				&& savedItemList.get(0).getObjectType() == 0
				&& savedItemList.get(0).getSavedPlace().getPlaceType() == PlaceType.WORK) {
			return savedItemList.get(0).getSavedPlace();
		} else if (savedItemList != null
				&& savedItemList.size() > 1
				&& savedItemList.get(1).getObjectType() == 0
				&& savedItemList.get(1).getSavedPlace().getPlaceType() == PlaceType.WORK) {
			return savedItemList.get(1).getSavedPlace();
		}
		return null;
	}

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("drarenor", Context.MODE_PRIVATE);
    }

    /**
     * Parses formattedDate as a UTC "yyyy-MM-dd'T'HH:mm:ss" string. The seconds-truncated calendar
     * built from now does not feed the result.
     */
    public static long computeRequestKey(double latitude, double longitude, String formattedDate) {
        Date now = new Date();

        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        cal.clear(Calendar.MILLISECOND);
        cal.getTime();
        try {
            long timestamp = getUtcDateFormat().parse(formattedDate).getTime();
            // Coordinates are scaled by 10^7 and truncated toward zero. For example, 1.5 becomes
            // 15000000 and -3.0 becomes -30000000.
            long lat = (long) (latitude * 10000000L);
            long lon = (long) (longitude * 10000000L);
            String city = "jaipur";
            // prod is 1 plus the sum of the character codes of "jaipur": 106+97+105+112+117+114+1
            // = 652.
            int prod = 1;
            for (char ch : city.toCharArray()) {
                prod += ch;
            }
            // Evaluated left to right in long arithmetic, so timestamp*prod*lat wraps if it
            // overflows before the integer division. Example: timestamp 1000, lat 1.5, lon 3.0
            // gives 1000*652*15000000/30000000 = 326000. A longitude that scales to 0 throws
            // ArithmeticException, which lands in the catch and returns 1.
            return timestamp * prod * lat / lon;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 1;
    }

    /**
     * Returns a new instance on each call, with no explicit locale, pinned to UTC. The same
     * pattern both formats the autocomplete time and parses it in computeRequestKey.
     */
    private static DateFormat getUtcDateFormat() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat;
    }

    /**
     * baseUrl must already end with the separator before the first parameter, because "lat=" is
     * appended directly. The key comes from the same UTC time string that is sent as time=.
     */
    public static String buildAutocompleteUrl(String baseUrl, CharSequence constraint, LatLng location) {
        String formattedDate = getUtcDateFormat().format(new Date());
        String requestKey = String.valueOf(AppLogger.computeRequestKey(location.latitude, location.longitude, formattedDate));

        StringBuilder builder = new StringBuilder(baseUrl);
        builder.append("lat=");
        builder.append(location.latitude);
        builder.append("&lon=");
        builder.append(location.longitude);
        builder.append("&time=");
        builder.append(formattedDate);
        builder.append("&key=");
        builder.append(requestKey);
        builder.append("&city=jaipur");
        builder.append("&query=");
        // The query text goes last, as the CharSequence's own text.
        builder.append(constraint);

        return builder.toString();
    }

    /**
     * The key is computed from the source coordinates only. It is followed by "_" and the request
     * time in epoch milliseconds. arrival carries timeType, and lang carries the default locale's
     * language code.
     */
    public static String buildRouteUrl(String baseUrl, LatLng sourceLatLng, LatLng destinationLatLng, Date time, int timeType) {
        String formattedDate = TransitUtils.formatIso(time);
        String requestKey = String.valueOf(AppLogger.computeRequestKey(sourceLatLng.latitude, sourceLatLng.longitude, formattedDate));

        StringBuilder builder = new StringBuilder(baseUrl);
        builder.append("lat=");
        builder.append(sourceLatLng.latitude);
        builder.append("&lon=");
        builder.append(sourceLatLng.longitude);
        builder.append("&lat1=");
        builder.append(destinationLatLng.latitude);
        builder.append("&lon1=");
        builder.append(destinationLatLng.longitude);
        builder.append("&time=");
        builder.append(formattedDate);
        builder.append("&key=");
        builder.append(requestKey);
        builder.append("_");
        builder.append(time.getTime());
        builder.append("&city=jaipur");
        builder.append("&lang=" + Locale.getDefault().getLanguage());
        builder.append("&arrival=");
        builder.append(timeType);

        return builder.toString();
    }

    /**
     * -1 yields "". More than 30 leftover seconds round the minutes up, so 3700 s gives "1 hr 2
     * mins". The round-up carries into hours: 3585 s gives "1 hr ". Durations under 31 s
     * give "".
     */
    public static String formatDuration(int durationInSeconds) {
        if (durationInSeconds == -1) return "";

        final int SECONDS_IN_DAY = 60 * 60 * 24;
        final int MINUTES_IN_HOUR = 60;
        final int SECONDS_IN_MINUTE = 60;

        // Rounds to the nearest minute before splitting. For example, 90061 s has 1 leftover
        // second, so there is no round-up, and it splits into 1 day, 1 hr and 1 min, giving "1 day
        // 1 hr 1 mins".
        if ((durationInSeconds % SECONDS_IN_MINUTE) > 30) durationInSeconds += SECONDS_IN_MINUTE;
        int durationInDays = durationInSeconds / SECONDS_IN_DAY;
        // Hours and minutes are each taken from what remains after the larger unit, so each stays
        // below 24 and 60.
        int durationInHours = (durationInSeconds % SECONDS_IN_DAY) / (MINUTES_IN_HOUR * SECONDS_IN_MINUTE);
        int durationInMinutes = (durationInSeconds % (MINUTES_IN_HOUR * SECONDS_IN_MINUTE)) / SECONDS_IN_MINUTE;

        String durationDisplay = "";

        durationDisplay = durationDisplay.concat(durationInDays > 0 ? (durationInDays + " day ") : "");
        durationDisplay = durationDisplay.concat(durationInHours > 0 ? (durationInHours + " hr ") : "");
        durationDisplay = durationDisplay.concat(durationInMinutes > 0 ? (durationInMinutes + " mins") : "");

        return durationDisplay;
    }

}

/*
 * Static helpers that decide whether the app runs on an Amazon device or came from Amazon's store,
 * build store links and open store pages, and keep the user's city and country in a private
 * preferences file. detectUserLocation fills those values by trying three JSON geolocation
 * services in turn, each one started from the previous one's error callback. After that come
 * plain-text lookups, with a telephony fallback for the country. The saved country drives
 * getAmazonBaseUrl and isEuCountry. Store openers try a store-app URI first and switch to a web
 * URL when no activity resolves it.
 */
package com.eltaria.utils;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AppHelper {

	/**
	 * Both location keys live in this one file, and each getter and setter here opens it by this
	 * name in private mode.
	 */
	private static String prefsName = "ELTARIA_AD_PREF";
	private static String cityKey = "ELTARIA_USER_CITY";
	private static String countryKey = "ELTARIA_USER_COUNTRY";

	/**
	 * Detect if the current device is an Amazon TV device.
	 *
	 * @param context Context
	 * @return true/false
	 */
	public static boolean isAmazonDevice(Context context) {
		// Only the service lookup sits outside the try, so an exception from the package or mode
		// checks reports false. The Fire TV feature alone is enough; otherwise the app must be an
		// Amazon install running in television UI mode.
		UiModeManager uiModeManager =
				(UiModeManager) context.getSystemService(
						Context.UI_MODE_SERVICE);
		try {
			return (context.getPackageManager().
					hasSystemFeature("amazon.hardware.fire_tv") ||
					(isInstalledFromAmazon(context) &&
							uiModeManager.getCurrentModeType() ==
									Configuration.UI_MODE_TYPE_TELEVISION));
		} catch (Exception e) {
			return false;

		}
	}

	/**
	 * A large or extra-large screen counts as a tablet.
	 */
	public static boolean isTablet(Activity activity) {
		// The mask drops the other screenLayout bits so only the size value is compared, and LARGE
		// and XLARGE are the values at or above the threshold.
		int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isAmazonManufacturer(){
		String manufacturer = Build.MANUFACTURER;
		// Lower-casing first lets any capitalisation of the maker name match.
		return manufacturer != null && manufacturer.toLowerCase().equals("amazon");
	}

	public static boolean isInstalledFromAmazon(Context context) {
		String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
		// When no installer package is recorded, the device manufacturer decides instead.
		if(installerPackageName == null){
			return isAmazonManufacturer();
		}
		// Any installer whose package name begins with com.amazon counts, not one exact name.
		return installerPackageName.startsWith("com.amazon");
	}



	public static String getStoreUrl(Context context, String pkgName) {
		if (isInstalledFromAmazon(context)) {
			return  "Amazon Appstore: " + getAmazonProductUrlPrefix(context) + pkgName;

		} else {
			return  "Google Play Store: https://play.google.com/store/apps/details?id=" + pkgName;

		}
	}

	public static String getAmazonProductUrlPrefix(Context context){
		return getAmazonBaseUrl(context) +"p=";
	}

	public static String getAmazonSearchUrlPrefix(Context context){
		return getAmazonBaseUrl(context) + "s=";
	}

	public static String getAmazonBaseUrl(Context context){
		// Upper-casing lets lower-case saved codes match, and both two-letter and some
		// three-letter codes are listed. An empty or unlisted country, such as a locale without a
		// region, gets the default amazon.com host.
		String country = AppHelper.getUserCountry(context).toUpperCase();
		String baseUrl;
		switch (country){
			case "DE":
			case "DEU":
			case "LI":
			case "LU":
			case "AT":
			case "CH":
				//https://www.amazon.de
				baseUrl = "https://www.amazon.de";
				break;
			case "AU":
			case "CC":
			case "CK":
			case "CX":
			case "NU":
			case "NZ":
			case "TK":
				//https://www.amazon.com.au
				baseUrl = "https://www.amazon.com.au";
				break;
			case "BR":
				//https://www.amazon.br
				baseUrl = "https://www.amazon.br";
				break;
			case "GB":
			case "IM":
			case "GG":
			case "IE":
			case "JE":
			case "GBR":
			case "UK":
			case "GI":
				//https://www.amazon.co.uk
				baseUrl = "https://www.amazon.co.uk";
				break;
			case "CN":
				//https://www.amazon.cn
				baseUrl = "https://www.amazon.cn";
				break;
			case "IT":
			case "ITA":
			case "SM":
			case "VA":
				//https://www.amazon.it
				baseUrl = "https://www.amazon.it";
				break;
			case "CA":
			case "CAN":

				//https://www.amazon.ca
				baseUrl = "https://www.amazon.ca";
				break;
			case "FR":
			case "FRA":
			case "MC":
			case "BE":
				//https://www.amazon.fr
				baseUrl = "https://www.amazon.fr";
				break;
			case "ES":
			case "ESP":
			case "AD":
				//https://www.amazon.es
				baseUrl = "https://www.amazon.es";
				break;
			case "IN":
			case "IND":
				//https://www.amazon.in
				baseUrl = "https://www.amazon.in";
				break;
			case "JP":
				//https://www.amazon.co.jp
				baseUrl = "https://www.amazon.co.jp";
				break;
			case "US":
			case "USA":
				baseUrl = "http://www.amazon.com";
				break;
			default:
				baseUrl = "https://www.amazon.com";
				break;
		}
		// Every host shares this path, which ends in "?" so the p= or s= parameter can follow
		// directly.
		return baseUrl + "/gp/mas/dl/android?";
	}

	public static String getUserCity(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				prefsName, Context.MODE_PRIVATE);
		return prefs.getString(cityKey, "");
	}

	public static String getUserCountry(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				prefsName, Context.MODE_PRIVATE);
		// Until a value is saved, this falls back to the device locale's country, which may be
		// empty.
		return prefs.getString(countryKey, Locale.getDefault().getCountry());
	}

	/**
	 * Nothing happens once both city and country are saved. The queue and preferences are passed
	 * down so every fallback request joins the same queue and writes the same file.
	 */
	public static void detectUserLocation(final Context context) {
		final RequestQueue queue = Volley.newRequestQueue(context);
		final SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// A lookup starts if either value is missing, and a successful response overwrites both.
		if (prefs.getString(cityKey, "").equals("") ||
				prefs.getString(countryKey, "").equals("")) {
			Uri uri = Uri.parse("http://ip-api.com/json/?fields=city,countryCode");
			JsonObjectRequest jsObjReq = new JsonObjectRequest(Request.Method.GET, uri.toString(), null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try {
						// If either field is absent, nothing is saved and no fallback runs,
						// because the request itself succeeded.
						if (response.has("city") && response.has("countryCode")) {
							SharedPreferences.Editor editor = prefs.edit();
							String city = response.getString("city");
							String countryCode = response.getString("countryCode");
							// Removes every character outside A–Z and a–z, so "New York" is saved
							// as "NewYork" and "São Paulo" as "SoPaulo".
							city = city.replaceAll("[^A-Za-z]+", "");
							editor.putString(cityKey, city);
							editor.putString(countryKey,countryCode);

							// apply updates the in-memory values at once and writes them to disk
							// in the background.
							editor.apply();
						}
					} catch (JSONException e) {
						Log.d("IP-API", e.toString());
					}
				}
			}, new Response.ErrorListener() {
				// Any network or HTTP error moves on to the next service instead of ending the
				// lookup.
				@Override
				public void onErrorResponse(VolleyError error) {
					//use ipstack
					fetchLocationFromIpStack(context, queue, prefs);

				}
			});
			queue.add(jsObjReq);
		}
	}

	/**
	 * Second service in the chain. The same save logic reads the country from country_code, and a
	 * failure passes on to the third service.
	 */
	private static void fetchLocationFromIpStack(final Context context, final RequestQueue queue, final SharedPreferences prefs) {
		String accessToken = "YOUR_IPSTACK_ACCESS_KEY";
		Uri uri = Uri.parse("http://api.ipstack.com/check?access_key="+ accessToken +"&format=1");
		JsonObjectRequest jsObjReq = new JsonObjectRequest(Request.Method.GET, uri.toString(), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response.has("city") && response.has("country_code")) {
						SharedPreferences.Editor editor = prefs.edit();
						String city = response.getString("city");
						String countryCode = response.getString("country_code");
						city = city.replaceAll("[^A-Za-z]+", "");
						editor.putString(cityKey, city);
						editor.putString(countryKey,countryCode);
						editor.apply();
					}
				} catch (JSONException e) {
					Log.d("IP-API", e.toString());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				//fall back to ipapi.co
				fetchLocationFromIpApi(context, queue, prefs);

			}
		});
		queue.add(jsObjReq);
	}
	/**
	 * Third service, which reads the code from a field named country. If it fails, the plain-text
	 * city and country lookups start.
	 */
	private static void fetchLocationFromIpApi(final Context context, final RequestQueue queue, final SharedPreferences prefs) {
		Uri uri = Uri.parse("https://ipapi.co/json");
		JsonObjectRequest jsObjReq = new JsonObjectRequest(Request.Method.GET, uri.toString(), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response.has("city") && response.has("country")) {
						SharedPreferences.Editor editor = prefs.edit();
						String city = response.getString("city");
						String countryCode = response.getString("country");
						city = city.replaceAll("[^A-Za-z]+", "");
						editor.putString(cityKey, city);
						editor.putString(countryKey,countryCode);
						editor.apply();
					}
				} catch (JSONException e) {
					Log.d("IP-API", e.toString());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				//fall back to plain-text lookups
				fetchCountry(context);
				// The two tasks run independently and save separately, so one value may be saved
				// while the other is not.
				fetchCity(context);
			}
		});
		queue.add(jsObjReq);
	}

	/**
	 * Any name other than the single matched one gets the second address, and a null name throws.
	 */
	public static String getDeveloperEmail(String developer) {
		return developer.equals("DemoStudio") ? "care@demostudio.example" : "contact@otherstudio.example";
	}

	/**
	 * List membership uses exact string equality, so a lower-case or three-letter saved code, or
	 * an empty locale country, gives false.
	 */
	public static boolean isEuCountry(Context context) {
		String userCountry = AppHelper.getUserCountry(context);
		return getEuCountryCodes().contains(userCountry);
	}

	private static List<String> getEuCountryCodes(){
		return Arrays.asList("AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "ES", "FI", "FR", "GB",
				"GR", "HR", "HU", "IE", "IT", "LT", "LU", "LV", "MT", "NL", "PL", "PT", "RO", "SE", "SI",
				"SK");
	}
	
	/**
	 * Non-CDMA phones report the network country and CDMA phones the SIM country, upper-cased in
	 * the US locale so the device language cannot change the letters. A null result or any
	 * exception returns the locale's country; an empty ISO string is returned as is.
	 */
	private static String detectCountryFromTelephony(Context context){
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String countryId = null;
			if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA)
				//get the network country ID
				countryId = telephonyManager.getNetworkCountryIso();
			else
				//get the SIM country ID
				countryId = telephonyManager.getSimCountryIso();
		if (countryId != null)
				countryId = countryId.toUpperCase(Locale.US);
		else
			//Get the fail safe going
			return getDefaultCountry();
		return countryId;
		}
		catch (Exception e) {
		}
		return getDefaultCountry();
	}

	private static String getDefaultCountry() {
		return Locale.getDefault().getCountry();
	}

	/**
	 * Saves the first line only when it is non-empty, so a failed or empty response leaves any
	 * saved city as it was.
	 */
	private static void fetchCity(final Context context) {
		new UrlTextTask(){
			@Override
			protected void onPostExecute(String result) {
				onResult(result);
			}

			@Override
			protected void onResult(String city){
				super.onResult(city);
				if(city!=null && !city.isEmpty()){
					//save details only if ip location fetching works not otherwise
					setUserCity(context, city);
				}
			}

		}.execute("https://ipapi.co/city");
	}

	/**
	 * Unlike fetchCity, this saves a value even on failure: an empty or failed response is
	 * replaced by the telephony country, which may itself be the locale's possibly empty country.
	 */
	private static void fetchCountry(final Context context){
		new UrlTextTask(){
			@Override
			protected void onPostExecute(String result) {
				onResult(result);
			}

			@Override
			protected void onResult(String country){
				super.onResult(country);
				if(country==null || country.isEmpty()){
					country = detectCountryFromTelephony(context);
				}
					setUserCountry(context, country);

			}

		}.execute("https://ipapi.co/country/");
	}

	public static void setUserCountry(Context context, String country) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(countryKey, country);

		editor.apply();
	}
	
	public static void setUserCity(Context context, String city) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(cityKey, city);

		editor.apply();
	}

	/**
	 * The store is chosen by how this app was installed, not by the target package.
	 */
	public static void openAppPage(Context context, String pkg) {
		if (AppHelper.isInstalledFromAmazon(context)) {
			openAmazonApp(context, pkg);
		} else {
			openPlayStoreApp(context, pkg);
		}
	}

	private static void openPlayStoreApp(Context context, String pkg) {
		Intent storeIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(context.getString(R.string.play_store_app_uri, pkg)));
		// resolveActivity returns null when no installed app handles the store-app URI, and in
		// that case the web URI from resources is used.
		if(storeIntent.resolveActivity(context.getPackageManager())==null)
			storeIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(context.getString(R.string.play_store_web_uri, pkg)));

		launchIntent(context, storeIntent);
	}

	private static void openAmazonApp(Context context, String pkg) {
		Intent storeIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(context.getString(R.string.amazon_product_uri, pkg)));
		if(storeIntent.resolveActivity(context.getPackageManager())==null)
			storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getAmazonProductUrlPrefix(context) + pkg));

		launchIntent(context, storeIntent);
	}

	/**
	 * An empty developer name is replaced by a fixed default, and a null one throws. Amazon
	 * installs open the developer page on Amazon TV devices and a search by developer name
	 * elsewhere. Other installs open the Play developer page, which never uses the listener.
	 */
	public static void openMoreFromDeveloper(Context context, String pkg, String devName, View.OnClickListener onClickListener) {
		if(devName.isEmpty()){
			devName = "DemoStudio";
		}

		if (AppHelper.isInstalledFromAmazon(context)) {
			if (AppHelper.isAmazonDevice(context)) {
				openAmazonDeveloperPage(context, pkg, onClickListener);
			} else {
				openDeveloperSearchPage(context,pkg, devName, onClickListener);
			}
		} else {
			openPlayDeveloperPage(context,devName);
		}
	}

	/**
	 * Tries the store-app search URI, then the web search URL, and if neither resolves it opens
	 * the app's own product page. Any exception is logged and reported by calling the listener, if
	 * one is given, with a null view.
	 */
	private static void openDeveloperSearchPage(Context context,  String pkg, String devName, View.OnClickListener onClickListener) {
		try {
			Intent developerIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(context.getString(R.string.amazon_search_uri, devName)));
			if(developerIntent.resolveActivity(context.getPackageManager())==null)
				developerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getAmazonSearchUrlPrefix(context) + devName));

			if(developerIntent.resolveActivity(context.getPackageManager())==null){
				openAmazonApp(context, pkg);
			}else{
				launchIntent(context, developerIntent);
			}
		} catch (Exception e) {
			Log.d("AppUtils", "openMoreFromDeveloperAmazon error: " + e.getLocalizedMessage());
			if (onClickListener != null){
				onClickListener.onClick(null);
			}
		}
	}

	/**
	 * Same fallback chain as the search page, except that the web fallback is the product URL with
	 * showAll=1 appended, e.g. ...android?p=<pkg>&showAll=1.
	 */
	private static void openAmazonDeveloperPage(Context context, String packageName, View.OnClickListener onClickListener) {
		try {
			Intent developerIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(context.getString(R.string.amazon_developer_uri, packageName)));
			if(developerIntent.resolveActivity(context.getPackageManager())==null)
				developerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getAmazonProductUrlPrefix(context) + packageName + "&showAll=1"));

			if(developerIntent.resolveActivity(context.getPackageManager())==null){
				openAmazonApp(context, packageName);
			}else{
				launchIntent(context, developerIntent);
			}
		} catch (Exception e) {
			Log.d("AppUtils", "openMoreFromDeveloperAmazon error: " + e.getLocalizedMessage());
			if (onClickListener != null){
				onClickListener.onClick(null);
			}
		}
	}


	private static void openPlayDeveloperPage(Context context, String devName) {
		Intent developerIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(context.getString(R.string.play_store_developer_uri, devName)));
		if(developerIntent.resolveActivity(context.getPackageManager())==null)
			developerIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(context.getString(R.string.play_store_developer_web_uri, devName)));
		launchIntent(context, developerIntent);
	}

	/**
	 * NEW_TASK is needed because the context need not be an activity. The other two flags reuse an
	 * existing task for the target instead of stacking on top of it.
	 */
	private static void launchIntent(Context context, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * Reads a URL's first line on a background thread and passes it to onResult on the main
	 * thread. Subclasses override onResult, and each instance can be executed only once.
	 */
	private static class UrlTextTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return fetchFirstLine(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onResult(result);
		}

		protected void onResult(String result){

		}


		/**
		 * Returns "" for an empty body or any failure, such as a malformed URL or a network error,
		 * so onResult never receives null.
		 */
		protected String fetchFirstLine(String... params) {
			String firstLine = "";
			try {
				URL url = new URL(params[0]);
				InputStream is = url
						.openStream();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is));

				firstLine = br.readLine();
				if(firstLine==null) {
					return "";
				}
				br.close();
				is.close();


			} catch (Exception e) {
				return "";
			}
			return firstLine;
		}
	}

}

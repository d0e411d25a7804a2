/*
 * Builds ad-server request URLs from the user's city, country, language, store and device type,
 * and routes a clicked ad to its target. configure should run before the other calls, since it
 * sets the static developer name and key that the URL builders, the click handler and the premium
 * item all read; until then both are empty strings. handleAdClick picks its action from the item's
 * type: "dev" opens the developer's app list, "iap" does nothing, and any other type opens a web
 * or market URI or launches or shows an app by package name. getAdItems supplies one locally built
 * fallback item.
 */
package com.eltaria.adnetwork.action;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.eltaria.adnetwork.R;
import com.eltaria.adnetwork.callback.AdNetworkListener;
import com.eltaria.adnetwork.model.AdItem;
import com.eltaria.utils.AppHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AdClickAction {

	/**
	 * Static, so one value is shared by every caller in the process; a later configure call
	 * replaces it for all of them.
	 */
	private static String developerName = "";

	private static String apiKey = "";
    /**
     * Calls AppHelper.detectUserLocation before storing the name and key; the URL builders later
     * read city and country through AppHelper.
     */
    public static void configure(Context context, String developerName, String apikey) {
        AppHelper.detectUserLocation(context);
        AdClickAction.developerName = developerName;
        AdClickAction.apiKey = apikey;
    }

	
	public static String buildAdUrl(Context context) {
		String baseUrl = context.getString(R.string.ad_api_url);
		// The city, country and key are URL-encoded, since a city can hold spaces or '&'. The base
		// URL resource must already end where parameters can follow, e.g. with '?'.
		String parameters = "city="+Uri.encode(AppHelper.getUserCity(context))+"&country="+Uri.encode(AppHelper.getUserCountry(context))+"&language="+getLanguage()+"&store="+getStoreName(context)+"&deviceType="+getDeviceType(context)+"&key="+Uri.encode(apiKey);
		return baseUrl+parameters;
	}
	
	
	

	public static String buildDevAdUrl(Context context) {
		String baseUrl = context.getString(R.string.ad_api_url);
		// Same query as buildAdUrl plus devName, so the server can scope results to one developer;
		// devName is encoded, since developer names have spaces.
		String parameters = "city="+Uri.encode(AppHelper.getUserCity(context))+"&country="+Uri.encode(AppHelper.getUserCountry(context))+"&language="+getLanguage()+"&store="+getStoreName(context)+"&deviceType="+getDeviceType(context)+"&devName="+Uri.encode(developerName)+"&key="+Uri.encode(apiKey);
		return baseUrl+parameters;
	}
	
	
	/**
	 * Returns "amzn" when AppHelper.isAmazonManufacturer() is true or the installer package starts
	 * with "com.amazon"; otherwise "play". That includes a null installer, which the platform
	 * reports when the installing package is not recorded.
	 */
	public static String getStoreName(Context context) {
		if (AppHelper.isAmazonManufacturer())
			return "amzn";
		else {
			String storePackage = context.getPackageManager().getInstallerPackageName(context.getPackageName());
			if (storePackage != null && storePackage.startsWith("com.amazon")) {
				return "amzn";
			}
		}
		return "play";
	}

	/**
	 * The TV test runs first, so an Amazon-made device that has the Fire TV feature or is in
	 * television UI mode reports "tv", not "kindle".
	 */
	private static String getDeviceType(Context context) {
		UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
		String manufacturer = Build.MANUFACTURER;
		if (context.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv")|| uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
			return "tv";
		} else if (manufacturer !=  null && manufacturer.toLowerCase().equals("amazon")) {
			return "kindle";
		}
		return "phone";
	}


    /**
     * Only de, fr, it and es pass through; every other language falls back, e.g. "ja" gives "en".
     */
    private static String getLanguage() {
        String language = Locale.getDefault().getLanguage().toLowerCase();

        if (language.equals("de") || language.equals("fr") || language.equals("it") || language.equals("es")) {
            return language;
        }

        return "en";
    }

    /**
     * The listener hears onAdClicked before any action is tried, so it fires even when opening
     * later fails. Failures are only logged and never reach the listener.
     */
    public static void handleAdClick(Context context, AdItem adItem, AdNetworkListener listener) {
        if (listener != null)
            listener.onAdClicked(adItem.getType());
        try {
            if (adItem.getType().equals("dev")) {
                // For "dev" items the link field carries a key. An empty link or developer name
                // falls back to the configured one, e.g. the default item has both empty and opens
                // the configured developer.
                String apiKey = adItem.getLink().isEmpty() ? AdClickAction.apiKey : adItem.getLink();
                String developer = adItem.getDevName().isEmpty() ? AdClickAction.developerName : adItem.getDevName();
                AppHelper.openMoreFromDeveloper(context, apiKey, developer, null);
            } else if (adItem.getType().equals("iap")) {
                // in-app purchase items open nothing here
            } else {
                if (listener != null) {
                    // Fires before the URI or package is opened, so it is reported even if that
                    // open then fails.
                    listener.onLeftApplication();
                }
                String url = adItem.getLink().trim();
                // Links starting with "http" or "market" are opened as URIs; anything else is
                // treated as a package name.
                if (url.trim().startsWith("http") || url.trim().startsWith("market")) {
                    // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity;
                    // the adapter passes the application context.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Restricting the intent to Chrome makes resolveActivity return null when
                    // Chrome cannot handle it, which selects the fallback below.
                    intent.setPackage("com.android.chrome");
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    } else {
                        // A new intent with no package set, so the system picks any handler for
                        // the URI.
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }

                } else {
                    openPackageOrStore(adItem,context);
                }
            }
        } catch (Exception e) {
            Log.d("AdClickAction", "Failed to open ad: " + e.getMessage());
        }
    }

    /**
     * A launch intent exists only for an installed package that has a launcher activity; otherwise
     * the link is handed to AppHelper.openAppPage.
     */
    private static void openPackageOrStore(AdItem adItem,Context context) {
        String packageName = adItem.getLink();
        PackageManager packageManager = context.getPackageManager();
        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            context.startActivity(launchIntent);
        } else {
            AppHelper.openAppPage(context, adItem.getLink());
        }
    }


    public static List<AdItem> getAdItems(Context context, boolean premium) {
        if (premium)
            return getPremiumItems(context);
        else
            return getDefaultItems(context);
    }

    /**
     * One "dev" item with an empty link and developer name, so a click uses the configured key and
     * developer. Its icon follows getStoreName.
     */
    private static List<AdItem> getDefaultItems(Context context) {
        List<AdItem> items = new ArrayList<>();

        AdItem item = new AdItem();
        item.setTitle(context.getString(R.string.more_apps_title));
        item.setLink("");
        item.setSubtitle(context.getString(R.string.more_apps_description));
        item.setIcon(getStoreName(context).equals("amzn") ? "file:///android_asset/ad_amzn_store_icon.png" : "file:///android_asset/ad_playstore_icon.png");
        item.setHeaderImage("");
        item.setBannerBkgImage("file:///android_asset/ad_bkg_misc.png");
        item.setInterstitialBkgImage("file:///android_asset/misc_interstitial_bkg.jpg");
        item.setRating("5");
        item.setDescription("");
        item.setCategory("");
        item.setDevName("");
        item.setCtaText(context.getString(R.string.ad_button_text));
        item.setType("dev");
        item.setVideoUrl("");
        item.setPrice("");
        item.setTextColor("");
        item.setButtonColor("");
        item.setBackgroundColor("");
        items.add(item);

        return items;
    }

    private static List<AdItem> getPremiumItems(Context context) {
        List<AdItem> items = new ArrayList<>();

        AdItem item = new AdItem();
        item.setTitle(context.getString(R.string.premium_title));
        // The key is read when the list is built, so calling this before configure leaves the link
        // empty.
        item.setLink(apiKey);
        item.setSubtitle(context.getString(R.string.premium_description));
        item.setIcon("file:///android_asset/eltaria_premium.png");
        item.setHeaderImage("");
        item.setBannerBkgImage("file:///android_asset/ad_bkg_misc.png");
        item.setInterstitialBkgImage("file:///android_asset/misc_interstitial_bkg.jpg");
        item.setRating("5");
        item.setDescription("");
        item.setCategory("");
        item.setDevName("");
        item.setCtaText(context.getString(R.string.ad_button_text));
        item.setType("iap");
        item.setVideoUrl("");
        item.setPrice("");
        item.setTextColor("");
        item.setButtonColor("");
        item.setBackgroundColor("");
        items.add(item);

        return items;
    }


	
}

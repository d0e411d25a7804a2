/*
 * Sends each app analytics event to two sinks through static methods: first the Amplitude client,
 * then, only when HomeActivity.analytics is non-null, that logger with a Bundle holding the same
 * keys and values. Events with properties build a JSONObject inside a try whose JSONException is
 * dropped, so the Amplitude event is still sent with whatever keys were put before the failure.
 * Events without properties pass no JSON to Amplitude and an empty Bundle to the second logger. No
 * state is kept between calls, and each call reads the static HomeActivity.analytics field afresh.
 */
package com.drarenor.transitworld.main;

import android.content.Context;
import android.os.Bundle;

import com.amplitude.api.Amplitude;
import com.drarenor.transitworld.main.saved.PlaceType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs the app's analytics events, each once with a JSON object and once with a Bundle.
 */
public class AnalyticsLogger
{
    /**
     * Logged properties:
     * <code>
     * {
     *     "FeedbackMessage": "Wrong direction",
     *     "FCM_Token": "FCM_Token_Value"
     * }
     * </code>
     * @param context from which a feedback be send by the user.
     * @param feedback feedback message send by the user.
     */
    public static void logUserFeedback(Context context, String feedback)
    {
        // The token is read once and the same string goes into both copies of the event, so the
        // two sinks report the same value.
        String fcmToken = AppLogger.getFirebaseToken(context);
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("FeedbackMessage", feedback);
            jsonObject.put("FCM_Token", fcmToken);
        }
        catch (JSONException e)
        {}
        // Amplitude gets the event before the null check below, so feedback still reaches it when
        // HomeActivity.analytics has not been set.
        Amplitude.getInstance().logEvent("UserFeedback", jsonObject);

        Bundle params = new Bundle();
        params.putString("FeedbackMessage", feedback);
        params.putString("FCM_Token", fcmToken);
        // The second copy is skipped while HomeActivity.analytics is null; nothing is queued or
        // retried later.
        if (HomeActivity.analytics != null)
            HomeActivity.analytics.logEvent("UserFeedback", params);
    }

    /**
     * Logged properties:
     * <code>
     * {
     *     "StationPositionIndex": 0,
     *     "Source": "..."
     * }
     * </code>
     * @param stationPositionIndex station position index in the station list.
     * @param source where the station departures were opened from.
     */
    public static void logStationDeparturesView(int stationPositionIndex, String source)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            // The index goes in as a number in both copies: a JSON int here and putInt below, not
            // a string.
            jsonObject.put("StationPositionIndex", stationPositionIndex);
            jsonObject.put("Source", source);
        }
        catch (JSONException e)
        {}
        Amplitude.getInstance().logEvent("OnViewStationDepartures", jsonObject);

        Bundle params = new Bundle();
        params.putInt("StationPositionIndex", stationPositionIndex);
        params.putString("Source", source);
        if (HomeActivity.analytics != null)
            HomeActivity.analytics.logEvent("OnViewStationDepartures", params);
    }

    public static void logSearchButton()
    {
        // The overload without properties is used, so this Amplitude event carries no event
        // properties.
        Amplitude.getInstance().logEvent("OnSearchButton");

        // Parameters are an empty Bundle, matching the property-less Amplitude call above.
        if (HomeActivity.analytics != null)
            HomeActivity.analytics.logEvent("OnSearchButton", new Bundle());
    }

    /**
     * Logged properties:
     * <code>
     * {
     *     "PlaceType": placeType.toString()
     * }
     * </code>
     * @param placeType type of the place being set.
     */
    public static void logSetHomeStarted(PlaceType placeType)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            // The place type is sent as its toString() text, so changing what PlaceType.toString()
            // returns changes the logged value in both copies.
            jsonObject.put("PlaceType", placeType.toString());
        }
        catch (JSONException e)
        {}
        Amplitude.getInstance().logEvent("OnSetHomeStarted", jsonObject);

        Bundle params = new Bundle();
        params.putString("PlaceType", placeType.toString());
        if (HomeActivity.analytics != null)
            HomeActivity.analytics.logEvent("OnSetHomeStarted", params);
    }

    /**
     * Mirrors logSetHomeStarted with the event name OnSetHomeCompleted, so a started and completed
     * pair for the same place type share the same PlaceType property value.
     */
    public static void logSetHomeCompleted(PlaceType placeType)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("PlaceType", placeType.toString());
        }
        catch (JSONException e)
        {}
        Amplitude.getInstance().logEvent("OnSetHomeCompleted", jsonObject);

        Bundle params = new Bundle();
        params.putString("PlaceType", placeType.toString());
        if (HomeActivity.analytics != null)
            HomeActivity.analytics.logEvent("OnSetHomeCompleted", params);
    }

    public static void logStartRoutePlanner()
    {
        Amplitude.getInstance().logEvent("OnStartRoutePlanner");

        if (HomeActivity.analytics != null)
            HomeActivity.analytics.logEvent("OnStartRoutePlanner", new Bundle());
    }

    public static void logCalculateRoutes()
    {
        Amplitude.getInstance().logEvent("OnCalculateRoutes");

        if (HomeActivity.analytics != null)
            HomeActivity.analytics.logEvent("OnCalculateRoutes", new Bundle());
    }

    /**
     * Logged properties:
     * <code>
     * {
     *     "OpenSource": source
     * }
     * </code>
     * @param source where the catalog was opened from.
     */
    public static void logOfflineMapCatalogView(String source)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            // The key is OpenSource here, unlike Source in logStationDeparturesView, so the two
            // events keep their source values under different property names.
            jsonObject.put("OpenSource", source);
        }
        catch (JSONException e)
        {}
        Amplitude.getInstance().logEvent("OnOfflineMapCatalogView", jsonObject);

        Bundle params = new Bundle();
        params.putString("OpenSource", source);
        if (HomeActivity.analytics != null)
            HomeActivity.analytics.logEvent("OnOfflineMapCatalogView", params);
    }

    /**
     * Logged properties:
     * <code>
     * {
     *     "MapName": "Meerut Transit"
     * }
     * </code>
     * @param mapName of a TransitMap which user viewed on the device.
     */
    public static void logViewOfflineMap(String mapName)
    {
        JSONObject jsonObject = new JSONObject();

        try
        {
            jsonObject.put("MapName", mapName);
        }
        catch (JSONException e)
        {}

        // Amplitude is sent outside the try below, so it is logged even if building or sending the
        // Bundle copy throws.
        Amplitude.getInstance().logEvent("OnViewOfflineMap", jsonObject);
        // Only this method wraps the second copy in a catch of Exception, so any runtime failure
        // from the Bundle or from HomeActivity.analytics.logEvent is swallowed here instead of
        // reaching the caller.
        try
        {
            Bundle params = new Bundle();
            params.putString("MapName", mapName);
            if (HomeActivity.analytics != null)
                HomeActivity.analytics.logEvent("OnViewOfflineMap", params);
        }
        catch (Exception e)
        {}
    }

    public static void logOpenTariffInfo()
    {
        Amplitude.getInstance().logEvent("OnOpenTariffInfo");

        if (HomeActivity.analytics != null)
            HomeActivity.analytics.logEvent("OnOpenTariffInfo", new Bundle());
    }

    /**
     * Logs the start of a map download under MapDisplayName and MapUrl; the failed and completed
     * download events use the same two keys, so the three events can be matched by them.
     */
    public static void logDownloadNetworkMapStart(String displayName, String url)
    {
        JSONObject jsonObject = new JSONObject();

        try
        {
            jsonObject.put("MapDisplayName", displayName);
            jsonObject.put("MapUrl", url);
        }
        catch (JSONException e)
        {}

        Amplitude.getInstance().logEvent("DownloadNetworkMapStart", jsonObject);

        Bundle params = new Bundle();
        params.putString("MapDisplayName", displayName);
        params.putString("MapUrl", url);
        if (HomeActivity.analytics != null)
            HomeActivity.analytics.logEvent("DownloadNetworkMapStart", params);
    }

    public static void logDownloadNetworkMapFailed(String displayName, String url, String failReason)
    {
        JSONObject jsonObject = new JSONObject();

        try
        {
            jsonObject.put("MapDisplayName", displayName);
            jsonObject.put("MapUrl", url);
            // The failure text is a third key, ReasonForFailure, added after the two keys shared
            // with the start and completed events.
            jsonObject.put("ReasonForFailure", failReason);
        }
        catch (JSONException e)
        {}

        Amplitude.getInstance().logEvent("DownloadNetworkMapFailed", jsonObject);

        Bundle params = new Bundle();
        params.putString("MapDisplayName", displayName);
        params.putString("MapUrl", url);
        params.putString("ReasonForFailure", failReason);
        if (HomeActivity.analytics != null)
            HomeActivity.analytics.logEvent("DownloadNetworkMapFailed", params);
    }

    public static void logDownloadNetworkMapCompleted(String displayName, String url)
    {
        JSONObject jsonObject = new JSONObject();

        try
        {
            jsonObject.put("MapDisplayName", displayName);
            jsonObject.put("MapUrl", url);
        }
        catch (JSONException e)
        {}

        Amplitude.getInstance().logEvent("DownloadNetworkMapCompleted", jsonObject);

        Bundle params = new Bundle();
        params.putString("MapDisplayName", displayName);
        params.putString("MapUrl", url);
        if (HomeActivity.analytics != null)
            HomeActivity.analytics.logEvent("DownloadNetworkMapCompleted", params);
    }

    /**
     * Property-less event, like logEditPlaceNameCompleted below; neither says which route or place
     * was renamed.
     */
    public static void logEditRouteNameCompleted()
    {
        Amplitude.getInstance().logEvent("OnEditRouteNameCompleted");

        if (HomeActivity.analytics != null)
            HomeActivity.analytics.logEvent("OnEditRouteNameCompleted", new Bundle());
    }

    public static void logEditPlaceNameCompleted()
    {
        Amplitude.getInstance().logEvent("OnEditPlaceNameCompleted");

        if (HomeActivity.analytics != null)
            HomeActivity.analytics.logEvent("OnEditPlaceNameCompleted", new Bundle());
    }

    /**
     * Logs OnStartNewSession with the given app name under AppName in both copies.
     */
    public static void logStartNewSession(String appName)
    {
        JSONObject jsonObject = new JSONObject();

        try
        {
            jsonObject.put("AppName", appName);
        }
        catch (JSONException e)
        {}

        Amplitude.getInstance().logEvent("OnStartNewSession", jsonObject);

        Bundle params = new Bundle();
        params.putString("AppName", appName);
        if (HomeActivity.analytics != null)
            HomeActivity.analytics.logEvent("OnStartNewSession", params);
    }
}

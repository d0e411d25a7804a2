package com.drarenor.transitworld.main;

import android.content.Context;
import android.os.Bundle;

import com.a.a.a_2;
import com.drarenor.transitworld.main.saved.PlaceType;

import org.a.b_2;
import org.a.c_2;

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
        String fcmToken = AppLogger.getFcmToken(context);
        c_2 jsonObject = new c_2();
        try
        {
            jsonObject.b("FeedbackMessage", feedback);
            jsonObject.b("FCM_Token", fcmToken);
        }
        catch (b_2 e)
        {}
        // The JSON event is sent even if the try block above failed, possibly with fewer
        // properties.
        a_2.a().a("UserFeedback", jsonObject);

        Bundle params = new Bundle();
        params.putString("FeedbackMessage", feedback);
        params.putString("FCM_Token", fcmToken);
        if (HomeActivity.analytics != null)
            HomeActivity.analytics.a("UserFeedback", params);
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
        c_2 jsonObject = new c_2();
        try
        {
            jsonObject.b("StationPositionIndex", stationPositionIndex);
            jsonObject.b("Source", source);
        }
        catch (b_2 e)
        {}
        a_2.a().a("OnViewStationDepartures", jsonObject);

        Bundle params = new Bundle();
        params.putInt("StationPositionIndex", stationPositionIndex);
        params.putString("Source", source);
        if (HomeActivity.analytics != null)
            HomeActivity.analytics.a("OnViewStationDepartures", params);
    }

    public static void logSearchButton()
    {
        // Events without properties use the single-argument call for the JSON sink and an empty
        // Bundle for the other.
        a_2.a().a("OnSearchButton");

        if (HomeActivity.analytics != null)
            HomeActivity.analytics.a("OnSearchButton", new Bundle());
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
        c_2 jsonObject = new c_2();
        try
        {
            // placeType must not be null, because toString() would throw and no event would be
            // logged.
            jsonObject.b("PlaceType", placeType.toString());
        }
        catch (b_2 e)
        {}
        a_2.a().a("OnSetHomeStarted", jsonObject);

        Bundle params = new Bundle();
        params.putString("PlaceType", placeType.toString());
        if (HomeActivity.analytics != null)
            HomeActivity.analytics.a("OnSetHomeStarted", params);
    }

    public static void logSetHomeCompleted(PlaceType placeType)
    {
        c_2 jsonObject = new c_2();
        try
        {
            jsonObject.b("PlaceType", placeType.toString());
        }
        catch (b_2 e)
        {}
        a_2.a().a("OnSetHomeCompleted", jsonObject);

        Bundle params = new Bundle();
        params.putString("PlaceType", placeType.toString());
        if (HomeActivity.analytics != null)
            HomeActivity.analytics.a("OnSetHomeCompleted", params);
    }

    public static void logStartRoutePlanner()
    {
        a_2.a().a("OnStartRoutePlanner");

        if (HomeActivity.analytics != null)
            HomeActivity.analytics.a("OnStartRoutePlanner", new Bundle());
    }

    public static void logCalculateRoutes()
    {
        a_2.a().a("OnCalculateRoutes");

        if (HomeActivity.analytics != null)
            HomeActivity.analytics.a("OnCalculateRoutes", new Bundle());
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
        c_2 jsonObject = new c_2();
        try
        {
            jsonObject.b("OpenSource", source);
        }
        catch (b_2 e)
        {}
        a_2.a().a("OnOfflineMapCatalogView", jsonObject);

        Bundle params = new Bundle();
        params.putString("OpenSource", source);
        if (HomeActivity.analytics != null)
            HomeActivity.analytics.a("OnOfflineMapCatalogView", params);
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
        c_2 jsonObject = new c_2();

        try
        {
            jsonObject.b("MapName", mapName);
        }
        catch (b_2 e)
        {}

        a_2.a().a("OnViewOfflineMap", jsonObject);
        // Only this method guards the Bundle path with a catch, so a failure there cannot reach
        // the caller.
        try
        {
            Bundle params = new Bundle();
            params.putString("MapName", mapName);
            if (HomeActivity.analytics != null)
                HomeActivity.analytics.a("OnViewOfflineMap", params);
        }
        catch (Exception e)
        {}
    }

    public static void logOpenTariffInfo()
    {
        a_2.a().a("OnOpenTariffInfo");

        if (HomeActivity.analytics != null)
            HomeActivity.analytics.a("OnOpenTariffInfo", new Bundle());
    }

    public static void logDownloadNetworkMapStart(String displayName, String url)
    {
        c_2 jsonObject = new c_2();

        try
        {
            jsonObject.b("MapDisplayName", displayName);
            jsonObject.b("MapUrl", url);
        }
        catch (b_2 e)
        {}

        a_2.a().a("DownloadNetworkMapStart", jsonObject);

        Bundle params = new Bundle();
        params.putString("MapDisplayName", displayName);
        params.putString("MapUrl", url);
        if (HomeActivity.analytics != null)
            HomeActivity.analytics.a("DownloadNetworkMapStart", params);
    }

    public static void logDownloadNetworkMapFailed(String displayName, String url, String failReason)
    {
        c_2 jsonObject = new c_2();

        try
        {
            jsonObject.b("MapDisplayName", displayName);
            jsonObject.b("MapUrl", url);
            // failReason is logged as given, and the same three keys are used in both sinks.
            jsonObject.b("ReasonForFailure", failReason);
        }
        catch (b_2 e)
        {}

        a_2.a().a("DownloadNetworkMapFailed", jsonObject);

        Bundle params = new Bundle();
        params.putString("MapDisplayName", displayName);
        params.putString("MapUrl", url);
        params.putString("ReasonForFailure", failReason);
        if (HomeActivity.analytics != null)
            HomeActivity.analytics.a("DownloadNetworkMapFailed", params);
    }

    public static void logDownloadNetworkMapCompleted(String displayName, String url)
    {
        c_2 jsonObject = new c_2();

        try
        {
            jsonObject.b("MapDisplayName", displayName);
            jsonObject.b("MapUrl", url);
        }
        catch (b_2 e)
        {}

        a_2.a().a("DownloadNetworkMapCompleted", jsonObject);

        Bundle params = new Bundle();
        params.putString("MapDisplayName", displayName);
        params.putString("MapUrl", url);
        if (HomeActivity.analytics != null)
            HomeActivity.analytics.a("DownloadNetworkMapCompleted", params);
    }

    public static void logEditRouteNameCompleted()
    {
        a_2.a().a("OnEditRouteNameCompleted");

        if (HomeActivity.analytics != null)
            HomeActivity.analytics.a("OnEditRouteNameCompleted", new Bundle());
    }

    public static void logEditPlaceNameCompleted()
    {
        a_2.a().a("OnEditPlaceNameCompleted");

        if (HomeActivity.analytics != null)
            HomeActivity.analytics.a("OnEditPlaceNameCompleted", new Bundle());
    }

    /**
     * Records the app name at the start of each new session.
     */
    public static void logStartNewSession(String appName)
    {
        c_2 jsonObject = new c_2();

        try
        {
            jsonObject.b("AppName", appName);
        }
        catch (b_2 e)
        {}

        a_2.a().a("OnStartNewSession", jsonObject);

        Bundle params = new Bundle();
        params.putString("AppName", appName);
        if (HomeActivity.analytics != null)
            HomeActivity.analytics.a("OnStartNewSession", params);
    }
}

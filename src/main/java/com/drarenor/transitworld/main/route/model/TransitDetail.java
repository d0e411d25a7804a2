/*
 * Details of one transit ride inside a RouteSegment: line, headsign, boarding and alighting stops
 * with their times and platforms, and colours. describe assembles three lines of share text from
 * these fields. It calls the time getters, which reformat and overwrite the stored timestamps, and
 * it adds platform text only when a platform is known. The colour getters parse optional strings
 * through TransitUtils and return fixed fallbacks when the strings are missing or empty.
 */
package com.drarenor.transitworld.main.route.model;

import android.content.Context;
import android.graphics.Color;

import com.drarenor.transitworld.jaipur.R;
import com.drarenor.transitworld.main.AppLogger;
import com.drarenor.transitworld.main.RoutePlannerActivity;
import com.drarenor.transitworld.main.util.TransitUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TransitDetail {
    private String headsign;
    private String arrivalStop;
    private String arrivalTime;
    private String departureStop;
    private String departureTime;
    private String lineName;
    private String lineIconUrl;
    private int numOfStops;
    private List<String> stops;
    private String color;
    private String textColor;
    private String departurePlatform;
    private String arrivalPlatform;

    public List<String> getStops() {
        return stops;
    }

    public String getLineName() {
        return lineName;
    }

    public String getIconUrl() {
        return lineIconUrl;
    }

    public String getArrivalStop() {
        return arrivalStop;
    }

    /**
     * Parses arrivalTime with the format AppLogger picks for it, rewrites it in the activity's
     * time format and stores the result. On any exception, the stack trace is printed and the
     * current string is returned.
     */
    public String getArrivalTime() {
        try {
            SimpleDateFormat isoSdf = AppLogger.getDateFormat(arrivalTime);
            Date date = isoSdf.parse(arrivalTime);
            SimpleDateFormat sdf = RoutePlannerActivity.getTimeFormat();
            arrivalTime = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrivalTime;
    }

    public String getDepartureStop() {
        return departureStop;
    }

    /**
     * Runs the same steps on departureTime. describe calls this getter, so the stored value is
     * already converted after describe runs.
     */
    public String getDepartureTime() {
        try {
            SimpleDateFormat isoSdf = AppLogger.getDateFormat(departureTime);
            Date date = isoSdf.parse(departureTime);
            SimpleDateFormat sdf = RoutePlannerActivity.getTimeFormat();
            departureTime = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return departureTime;
    }

    public String getHeadsign() {
        return headsign;
    }

    /**
     * Returns numOfStops minus one; for example, 5 gives 4, and a count of 0 gives -1.
     */
    public int getStopCount() {
        return numOfStops - 1;
    }

    public int getLineColor() {
        if (color != null && !color.isEmpty()) {
            return TransitUtils.parseColor(color);
        }
        // light grey (0xFFBCBCBC) when no line colour is given
        return -4408132;
    }

    public int getTextColor() {
        if (textColor != null && !textColor.isEmpty()) {
            return TransitUtils.parseColor(textColor);
        }
        return Color.WHITE;
    }

    /**
     * Only the departure platform is exposed here; the arrival platform appears only inside
     * describe.
     */
    public String getPlatform() {
        return departurePlatform;
    }

    /**
     * Produces a line such as "L1 → Headsign", then the leave label with time, stop and optional
     * platform, then the arrive label in the same form, each ending in a newline.
     */
    public String describe(Context context) {
        String line = lineName + " \u2192 " + headsign;
        String departing = context.getString(R.string.time_picker_leave) + ": " + getDepartureTime() + " " + departureStop + buildDeparturePlatformText(context);
        String arriving = context.getString(R.string.time_picker_arrive) + ": " + getArrivalTime() + " " + arrivalStop + buildArrivalPlatformText(context);
        return line + "\n" + departing + "\n" + arriving + "\n";
    }

    /**
     * Adds " (…)" with the platform inserted into the departures_platform string, but only when
     * the platform is non-empty; buildArrivalPlatformText does the same for the arrival side.
     */
    private String buildDeparturePlatformText(Context context) {
        return departurePlatform != null && !departurePlatform.isEmpty() ?
                " (" + String.format(context.getResources().getString(R.string.departures_platform), departurePlatform) + ")"
                : "";
    }

    private String buildArrivalPlatformText(Context context) {
        return arrivalPlatform != null && !arrivalPlatform.isEmpty() ?
                " (" + String.format(context.getResources().getString(R.string.departures_platform), arrivalPlatform) + ")"
                :"";
    }
}

/*
 * One leg of a Route, treated as a walk when travelMode equals "WALKING" and as a transit ride
 * otherwise. Walking legs answer from their own instruction, distance and duration fields. Every
 * other mode hands colour, label and description to TransitDetail, which must then be non-null.
 */
package com.drarenor.transitworld.main.route.model;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.drarenor.transitworld.jaipur.R;
import com.drarenor.transitworld.main.AppLogger;

public class RouteSegment {
    private String duration;
    private int durationValue;
    private String travelMode;
    private double distance;
    private String distanceText;
    private int length;
    private LatLng start;
    private String instruction;
    private String maneuver;
    private TransitDetail transitDetail;

    public TransitDetail getTransitDetail() {
        return transitDetail;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getTravelMode() {
        return travelMode;
    }

    /**
     * The text duration wins when it is non-empty; otherwise AppLogger formats durationValue.
     */
    public String getDuration() {
        if (duration != null && !duration.isEmpty()) {
            return duration;
        }
        return AppLogger.formatDuration(durationValue);
    }

    /**
     * Above 1000, the distance becomes kilometres with one decimal: 2345 gives round(23.45) = 23,
     * which becomes 2.3 km. Up to 1000, it is truncated to whole metres, so 950.7 gives 950 m and
     * exactly 1000 stays 1000 m.
     */
    public String getDistanceText() {
        if (distanceText != null && !distanceText.isEmpty()) {
            return distanceText;
        }
        if (distance > 1000d) {
            return ((Math.round(distance / 100d)) / 10d) + " km";
        } else {
            return ((int) distance) + " m";
        }
    }

    /**
     * travelMode must be non-null, because equals is called on it. A final walking leg names
     * endAddress instead of its own instruction.
     */
    public String describe(Context context, boolean isLast, String endAddress) {
        if (getTravelMode().equals("WALKING")) {
            if (isLast) {
                return context.getString(R.string.walk_to_direction, endAddress) + " (" + getDistanceText() + ")\n";
            } else {
                return context.getString(R.string.walk_to_direction, instruction) + " (" + getDistanceText() + ")\n";
            }
        } else {
            return transitDetail.describe(context);
        }
    }

    /**
     * Walking legs use the same -4408132 grey that TransitDetail.getLineColor falls back to.
     */
    public int getColor() {
        return getTravelMode().equals("WALKING") ? -4408132 : transitDetail.getLineColor();
    }

    public String getLabel() {
        return getTravelMode().equals("WALKING") ? instruction : transitDetail.getArrivalStop();
    }

}

package com.drarenor.transitworld.main.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * One place found by the places server for the typed text, with its distance from the searched
 * point as the server writes it.
 */
public class Place {
    private String title;
    private String vicinity;
    private double lat;
    private double lon;
    private String distance;

    public String getTitle() {
        return title;
    }

    public String getVicinity() {
        return vicinity;
    }

    /**
     * Builds a new LatLng on every call; LatLng clamps latitude to ±90 and wraps longitude into
     * -180..180.
     */
    public LatLng getLatLng() {
        return new LatLng(lat, lon);
    }

    /**
     * Kept as the server's text and never parsed into a number here.
     */
    public String getDistanceText() {
        return distance;
    }

    /** The text a picked suggestion leaves in its field. */
    @Override
    public String toString() {
        return title;
    }
}

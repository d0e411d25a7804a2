/*
 * Pairs one Stop with its DepartureList, so a nearby reply nests as NearbyResponse, then
 * NearbyStop, then a Stop plus a DepartureList of DepartureItem rows.
 */
package com.drarenor.transitworld.main.nearby.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NearbyStop {

    @SerializedName("stop")
    @Expose
    private Stop stop;

    @SerializedName("departures")
    @Expose
    private DepartureList departures;

    public Stop getStop() {
        return stop;
    }

    public DepartureList getDepartures() {
        return departures;
    }
}

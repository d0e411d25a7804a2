/*
 * Gson wrapper that holds the "depTimes" array as DepartureItem objects; the getter returns the
 * parsed list as it is, or null when the key is absent.
 */
package com.drarenor.transitworld.main.nearby.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DepartureList {

    @SerializedName("depTimes")
    @Expose
    private List<DepartureItem> depTimes;

    public List<DepartureItem> getDepTimes() {
        return depTimes;
    }
}

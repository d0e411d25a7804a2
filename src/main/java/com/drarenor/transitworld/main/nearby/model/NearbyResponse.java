/*
 * Top-level Gson model for a nearby reply: the "nearby" array becomes NearbyStop objects, and the
 * list stays null when the key is absent.
 */
package com.drarenor.transitworld.main.nearby.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NearbyResponse {

    @SerializedName("nearby")
    @Expose
    private List<NearbyStop> nearby = null;

    public List<NearbyStop> getNearby() {
        return nearby;
    }

}

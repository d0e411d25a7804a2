/*
 * Gson model of a route reply: the JSON "routes" array fills the list of Route objects, which
 * stays null when the key is absent. toString prints that list.
 */
package com.drarenor.transitworld.main.route.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RouteResponse {

    @SerializedName("routes")
    @Expose
    private List<Route> drarenorRoutes = null;

    public List<Route> getRoutes() {
        return drarenorRoutes;
    }

    @Override
    public String toString() {
        return "DrarenorRoutes{" +
                "drarenorRoutes=" + drarenorRoutes +
                '}';
    }
}

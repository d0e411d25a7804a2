/*
 * Gson model of a stop's name, x and y values and distance. The numbers use boxed Double and
 * Integer, so each getter returns null rather than zero when its key is missing from the JSON.
 */
package com.drarenor.transitworld.main.nearby.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Stop {

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("x")
    @Expose
    private Double x;

    @SerializedName("y")
    @Expose
    private Double y;

    @SerializedName("distance")
    @Expose
    private Integer distance;

    public String getName() {
        return name;
    }

    public Double getX() {
        return x;
    }

    public Double getY() {
        return y;
    }

    public Integer getDistance() {
        return distance;
    }
}

/*
 * Gson model for one line: "n" is the name used to look up its color, and "t" lists the directions
 * that DepartureCalculator walks. The constructor starts the list empty.
 */
package com.drarenor.transitworld.main.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LineSchedule {
    @Expose
    @SerializedName("n")
    private String name;
    @SerializedName("t")
    @Expose
    private List<DirectionSchedule> directions = null;

    public LineSchedule() {
	this.directions = new ArrayList<>();
    }

    public String getName() {
	return this.name;
    }

    public List<DirectionSchedule> getDirections() {
	return this.directions;
    }
}

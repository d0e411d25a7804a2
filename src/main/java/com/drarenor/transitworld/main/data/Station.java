/*
 * Gson model for a station: "l" holds its lines and "i" its id. lines stays null when the JSON has
 * no "l".
 */
package com.drarenor.transitworld.main.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Station {
    @Expose
    @SerializedName("l")
    private List<LineSchedule> lines;
    @Expose
    @SerializedName("i")
    private String id;

    public Station() {
	this.lines = null;
    }

    public List<LineSchedule> getLines() {
	return this.lines;
    }
}

package com.drarenor.transitworld.main.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Start time of one day's service plus a key naming its stored list of minute gaps.
 */
public class ScheduleTimes {
    @Expose
    @SerializedName("s")
    private String start;
    @Expose
    @SerializedName("d")
    private String deltaId;

    public ScheduleTimes() {
	// The delta id defaults to empty so a missing "d" key still gives a non-null lookup key.
	this.deltaId = "";
    }

    public String getStart() {
	return start;
    }

    public String getDeltaId() {
	return deltaId;
    }
}

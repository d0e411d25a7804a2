/*
 * Gson model for one direction of a line: "e" is its direction text and "w" its weekly schedule,
 * which starts as an empty WeekSchedule.
 */
package com.drarenor.transitworld.main.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DirectionSchedule {
    @Expose
    @SerializedName("e")
    private String dir;
    @Expose
    @SerializedName("w")
    private WeekSchedule days;

    public DirectionSchedule() {
	this.days = new WeekSchedule();
    }

    public String getDir() {
	return this.dir;
    }

    public WeekSchedule getDays() {
	return this.days;
    }
}

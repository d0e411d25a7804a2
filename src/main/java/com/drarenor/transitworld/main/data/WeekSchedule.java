/*
 * Gson model mapping day keys to schedule times: "2" weekday, "7" Saturday, "1" Sunday, the same
 * numbers getTimesForDay reads from Calendar. Each starts as an empty ScheduleTimes, so a day
 * absent from the JSON has a null start and yields no times.
 */
package com.drarenor.transitworld.main.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WeekSchedule {
    @Expose
    @SerializedName("2")
    private ScheduleTimes monday;
    @SerializedName("7")
    @Expose
    private ScheduleTimes saturday;
    @SerializedName("1")
    @Expose
    private ScheduleTimes sunday;

    public WeekSchedule() {
	this.monday = new ScheduleTimes();
	this.saturday = new ScheduleTimes();
	this.sunday = new ScheduleTimes();
    }

    public ScheduleTimes getMonday() {
	return this.monday;
    }

    public ScheduleTimes getSaturday() {
	return this.saturday;
    }

    public ScheduleTimes getSunday() {
	return this.sunday;
    }
}

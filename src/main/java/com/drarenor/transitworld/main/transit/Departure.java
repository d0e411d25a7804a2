/*
 * Holds one departure of a line toward a direction, with scheduled and real-time times and display
 * colours, and formats those times as text. compareTo orders by real time, so sorting a list puts
 * the earliest first. Time strings use HomeActivity's shared time format, and day strings use one
 * static formatter.
 */
package com.drarenor.transitworld.main.transit;

import com.drarenor.transitworld.main.HomeActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Departure implements Comparable  {
	public Date realtime;
	public Date scheduled;
	public String line;
	public String direction = "";
	public int textColor = -1;
    /**
     * The default packs alpha 255 and red, green and blue of 188 each into one ARGB int,
     * 0xFFBCBCBC, an opaque grey. The seven-argument constructor overwrites it.
     */
    public int color = ((255 << 24) | (188 << 16) | (188 << 8) | (188 << 0));
    public String tripId = null;
    private long sequence = 0;

    /**
     * One formatter is shared by all instances. The pattern dd-MMM gives, for example, 05-Mar in
     * the default locale at class load.
     */
    private static SimpleDateFormat dayFormat = new SimpleDateFormat("dd-MMM", Locale.getDefault());

    private Departure() {}

    /**
     * For when only one time is known: scheduled and realtime refer to the same Date. A null
     * direction becomes empty, so direction comparisons in Departures do not meet null from here.
     */
    public Departure(final Date realtime, final String line, final String direction, final int textColor) {
        this.scheduled = realtime;
        this.realtime = realtime;
        this.line = line;
        this.direction = direction != null ? direction : "";
        this.textColor = textColor;
    }

	public Departure(final Date scheduled, final Date realtime, final String line, final String direction,
                     final int textColor, final int color, final String tripId) {
        this.scheduled = scheduled;
		this.realtime = realtime;
		this.line = line;
		this.direction = direction != null ? direction : "";
		this.textColor = textColor;
		this.color = color;
        this.tripId = tripId;
	}

	@Override
	public String toString() {
		return String.format("Departure [realtime=%s, line=%s, direction=%s]", realtime, line, direction);
	}

    /**
     * Field-by-field copy that shares the same Date objects with the original.
     */
    public Departure copy() {
        Departure result = new Departure();
        result.realtime = this.realtime;
        result.scheduled = this.scheduled;
        result.line = this.line;
        result.direction = this.direction;
        result.textColor = this.textColor;
        result.color = this.color;
        result.sequence = this.sequence;
        result.tripId = this.tripId;
        return result;
    }

    public String formatRealtime() {
        if(realtime != null) {
            return HomeActivity.getTimeFormat().format(realtime);
        }
        return "";
    }

    public String formatDay() {
        if (realtime != null) {
            return dayFormat.format(realtime);
        }
        return "";
    }

    public String formatScheduled() {
        if(scheduled != null) {
            return HomeActivity.getTimeFormat().format(scheduled);
        }
        return "";
    }

	@Override
	public int compareTo(final Object another) {
        return compareRealtime((Departure) another);
	}

    /**
     * Returns 0 when either time is null, so a departure without a real time ties with every other
     * one. A stable sort then leaves it where it was.
     */
    public int compareRealtime(final Departure another) {
        if (this.realtime != null && another.realtime != null)
            return this.realtime.compareTo(another.realtime);
        return 0;
    }
}

/*
 * Holds one departure record for offline display. Its color is normalised through DataLoader when
 * it is built, and the transport type is mapped to a drawable icon.
 */
package com.drarenor.transitworld.main.data;

import com.drarenor.transitworld.jaipur.R;
import data.DataLoader;

public class OfflineDeparture {
    private byte typeId;
    private int id;
    private String type;
    private String color;
    private String name;
    private String stops;
    private String dir;

    public OfflineDeparture(int id, String type, String color, String name, String dir, String stops) {
	this.id = id;
	this.type = type;
	// An empty color is replaced by one DataLoader derives from the type; otherwise the given
	// value is converted by DataLoader.toColorString.
	this.color = color.isEmpty() ? DataLoader.colorForType(type) : DataLoader.toColorString(color);
	this.name = name;
	this.dir = dir;
	this.stops = stops;
    }

    public OfflineDeparture() {
    }

    public int getId() {
	return id;
    }

    public String getType() {
	return type;
    }

    public int getColor() {
	// The color is kept as a string and converted to an int by DataLoader on every call.
	return DataLoader.parseIntOrGray(color);
    }

    public String getName() {
	return name;
    }

    public String getDir() {
	// A null direction is reported as "".
	return dir == null ? "" : dir;
    }

    @Override
    public String toString() {
	return "OfflineDeparture{" +
		"id=" + id +
		", type=" + type +
		", color=" + color +
		", name='" + name + '\'' +
		", dir='" + dir + '\'' +
		", stops='" + stops + '\'' +
		'}';
    }

    public String[] getStops() {
	// stops is comma-separated and split anew on each call; it must be set, as the six-argument
	// constructor does.
	return stops.split(",");
    }

    public int getIconRes() {
	// Urban and Railway share the underground icon, and any unlisted type falls back to the subway
	// icon.
	switch (type) {
	    case "Urban":
		return R.drawable.ic_underground;
	    case "Flight":
		return R.drawable.ic_flight;
	    case "Tram":
		return R.drawable.ic_tram;
	    case "Railway":
		return R.drawable.ic_underground;
	    case "Funicular":
		return R.drawable.ic_funicular;
	    case "Taxi":
		return R.drawable.ic_taxi;
	    case "Bus":
		return R.drawable.ic_bus;
	    case "Ferry":
		return R.drawable.ic_ferry;
	    default:
		return R.drawable.ic_subway;
	}
    }
}

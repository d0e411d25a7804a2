/*
 * Describes one stop: identity, position, distance from the user and the departures known there,
 * with helpers to format distance and line labels and to copy the stop. The departures list is the
 * primary data. departuresByLine is an index over it that rebuildDepartureIndex recreates, as
 * removeDeparturesBefore does after removing entries. compareTo orders by distance, so sorting a
 * list of stops puts the nearest first.
 */
package com.drarenor.transitworld.main.transit;

import android.text.TextUtils;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class Departures implements Comparable  {
	public String[] lineNames;
	public final List<Departure> departures;
	public final List<String> lineIds;
	/**
	 * Maps line name to departures. After rebuildDepartureIndex it holds the first departure for
	 * each line and direction.
	 */
	public final Multimap<String, Departure> departuresByLine;
	public final Multimap<String, String> linesByKey;
	public boolean expanded = false;
    public String id;
	public String code;
	public String name;
    public String address;
    public double lat;
    public double lon;
    public String linesHtml;
    /**
     * Colours matched to lineNames by position. colorLineNames writes each one as an integer into
     * a font tag.
     */
    private int[] lineColors;
    /**
     * Boxed, so it can be null until set. formatDistance and compareDistance unbox it and need it
     * non-null.
     */
    public Double distance;

    public boolean realTime;
    /** Key of the stop's row in the timetable database. */
    public String stationId;
    /** Set when departures were added and not yet indexed. */
    public boolean dirty;

	@Override
	public int compareTo(Object another) {
        return this.compareDistance((Departures)another);
	}

    /**
     * A negative distance yields an empty label. Above 1000 it shows kilometres with one decimal:
     * 1534 divided by 100 is 15.34, rounded to 15, then divided by 10 gives "1.5 km". Up to 1000
     * it truncates to whole metres, so 999.9 gives "999 m".
     */
    public String formatDistance() {
        if (distance < 0)
            return "";

        if (distance > 1000.0)
            return  Math.round(distance / 100.0) / 10.0  + " km";

        return (distance.intValue()) + " m";
    }

    /**
     * Prefers the precomputed linesHtml, and otherwise joins the coloured line names with ", ".
     */
    public String linesLabel() {
        if(linesHtml != null) {
            return linesHtml;
        } else {
            return TextUtils.join(", ", colorLineNames());
        }
    }

    /**
     * Wraps each name in a font tag whose color attribute is the decimal int from lineColors at
     * the same index. If lineColors is null or shorter than lineNames, the exception is caught and
     * the plain names are returned. lineNames must be set, since its length is read before the
     * try.
     */
    private String[] colorLineNames() {
        String[] htmlLineNames = new String[lineNames.length];
        try {
            for (int i = 0; i < lineNames.length; i++) {
                htmlLineNames[i] = "<font color=\"" + lineColors[i] + "\">" + lineNames[i] + "</font>";
            }
        } catch(Exception ex) {
            htmlLineNames = lineNames;
        }

        return htmlLineNames;
    }

	/**
	 * LinkedListMultimap keeps entries in insertion order, so the index keeps departure order.
	 * label starts empty.
	 */
	public Departures() {
        departures = new LinkedList<Departure>();
        lineIds = new LinkedList<String>();
        departuresByLine = LinkedListMultimap.create();
        linesByKey = LinkedListMultimap.create();
        label = "";
    }

    private List<Departure> copyDepartures() {
        List<Departure> result = new LinkedList<Departure>();
        for (Departure departure : departures)
            result.add(departure.copy());
        return result;
    }

    /**
     * Copies identity, position, distance, the real-time flag and each departure via
     * Departure.copy. In the copy, line names, colours, linesHtml and both multimaps start empty,
     * so departuresByLine needs rebuildDepartureIndex before use.
     */
    public Departures copy() {
        Departures result = new Departures();
        result.id = this.id;
        result.code = this.code;
        result.name = this.name;
        result.address = this.address;
        result.distance = this.distance;
        result.departures.addAll(copyDepartures());
        result.realTime = this.realTime;
        result.lat = this.lat;
        result.lon = this.lon;
        return result;
    }

	/**
	 * Builds a stop whose code and id are both stopId. Distance arrives as text, and anything
	 * Double.parseDouble rejects, null included, becomes 0.0. For example, "abc" gives a stop at
	 * distance 0.
	 */
	public static Departures create(String stopId,
			String name,String distance, String address, double lat, double lon, boolean realTime) {
		Departures departures = new Departures();
        departures.code = stopId;
        departures.id = stopId;
		departures.name = name;
        try {
            departures.distance = Double.parseDouble(distance);
        } catch (Exception ex) {
            departures.distance = 0.0;
        }
        departures.address = address;
        departures.lat = lat;
        departures.lon = lon;
        departures.realTime = realTime;
		return departures;
	}

    /**
     * The lat and lon Doubles are unboxed into primitives, so they must not be null. realTime
     * starts false.
     */
    public Departures(final String code,  final String id,
                      final String name, final Double lat, final Double lon,
                      final String address,  String linesHtml,
                      Double distance) {
        this.code = code;
        this.id = id;
        this.name = name;
        this.address = address;
        this.lat = lat;
        this.lon = lon;
        this.linesHtml = linesHtml;
        this.distance = distance;
        this.realTime = false;

        departures = new LinkedList<Departure>();
        lineIds = new LinkedList<String>();
        departuresByLine = LinkedListMultimap.create();
        linesByKey = LinkedListMultimap.create();
        expanded = false;
        label = "";
    }

    /**
     * True if any departure has exactly this direction. Departure's constructors turn a null
     * direction into an empty one.
     */
    public static boolean containsDirection(Collection<Departure>departures, String direction) {
        for(Departure departure : departures) {
            if(departure.direction.equals(direction))
            return true;
        }
        return false;
    }

    /**
     * Clears every key first, using a copied key array so removal does not disturb the iteration.
     * It then walks departures in order and adds one only if no earlier entry for its line has the
     * same direction. From A→X 10:00, A→X 10:05 and A→Y 10:07, the index keeps A→X 10:00 and A→Y
     * 10:07.
     */
    public void rebuildDepartureIndex() {
        for(final Object line : departuresByLine.keySet().toArray())
            departuresByLine.removeAll(line);

        final Multimap<String, Departure> index = departuresByLine;

        for(int i=0; i < departures.size(); i++) {
            final Departure departure = departures.get(i);
            if(index.get(departure.line) != null) {
                if(!containsDirection(index.get(departure.line), departure.direction))
                    index.put(departure.line, departure);
            }
        }
   }

	@Override
	public String toString() {
		return String
				.format("StationInfo [id=%s, name=%s, address=%s, distance = %s, lat=%s, lon=%s, lines=%s, realTimeDep=%s]",
						id, name, address, distance, lat, lon, linesByKey.asMap(), departuresByLine.asMap());
	}

    /**
     * Double.compare gives a total order, so stops sort nearest first. Both distances must be
     * non-null.
     */
    public int compareDistance(Departures another) {
        return Double.compare(this.distance, another.distance);
    }

    public String label;

}

/*
 * Helpers for nearby departures fetched online. buildUrl composes a request URL with an ISO time
 * and a key from AppLogger. buildRoutes turns a NearbyResponse into Departures groups: it drops
 * departures shown before keyTime, sorts each group and rebuilds its per-line index with
 * mergeDepartures. GeocodeTask reverse-geocodes a point off the main thread and hands the first
 * address line to a ResultCallback. parseColor falls back to black.
 */
package com.drarenor.transitworld.main.util;

import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.google.common.collect.Multimap;
import com.drarenor.transitworld.main.AppLogger;
import com.drarenor.transitworld.main.transit.Departure;
import com.drarenor.transitworld.main.transit.Departures;
import com.drarenor.transitworld.main.nearby.model.DepartureItem;
import com.drarenor.transitworld.main.nearby.model.NearbyResponse;
import com.drarenor.transitworld.main.nearby.model.NearbyStop;
import com.drarenor.transitworld.main.nearby.model.Stop;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TransitUtils {

	/**
	 * A fresh formatter per call means no SimpleDateFormat instance, which is not thread-safe, is
	 * shared; Locale.US keeps the digits ASCII.
	 */
	private static DateFormat isoFormat() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
	}

	private static Date parseIso(String text) {
		try {
			return isoFormat().parse(text);
		} catch (ParseException e) {
			// Text that fails to parse yields null, which callers must allow for.
			return null;
		}	
	}

	public static synchronized String formatIso(Date d) {
		return isoFormat().format(d);
	}
	
	public static String buildUrl(String baseUrl, double latitude, double longitude, Date time) {
		// A longitude of exactly 0 becomes 0.0001 before both the query and the key, so they
		// agree; it prints as "lon=1.0E-4".
		if (longitude == 0) longitude = 0.0001;
		// The key is computed from the same latitude, longitude and ISO time string that appear in
		// the query.
		return baseUrl + "lat=" + String.valueOf(latitude) + "&lon=" + String.valueOf(longitude) + "&time=" + formatIso(time)
				+ "&key=" + AppLogger.computeRequestKey(latitude, longitude, formatIso(time)) + "&city=jaipur";
	}

	public static class GeocodeTask extends AsyncTask<Void, Void, String> {
		Geocoder geocoder;
		double latitude;
		double longitude;

		private ResultCallback callback = null;

		public GeocodeTask(Geocoder geocoder, double latitude, double longitude, ResultCallback callback) {
			this.geocoder = geocoder;
			this.latitude = latitude;
			this.longitude = longitude;
			this.callback = callback;
		}

		@Override
		protected String doInBackground(Void... p) {
			try {
				return reverseGeocode(geocoder, latitude, longitude);
			} catch (Exception e) {
				return "";
			}
		}

		/**
		 * AsyncTask runs this on the main thread, so the callback does too; the callback must be
		 * non-null.
		 */
		protected void onPostExecute(String result) {
			notifyResult(result);
		}

		protected void notifyResult(String result) {
			callback.onResult(result);
		}
	}


	private static String reverseGeocode(Geocoder geocoder, double latitude, double longitude) {
		String address = "";
		try {
			// At most one result is requested; an empty list makes get(0) throw, which the catch
			// turns into "".
			List<Address> foundAddresses = geocoder.getFromLocation(latitude, longitude, 1);
			if (foundAddresses != null) {
				Address firstAddress = foundAddresses.get(0);
				if (firstAddress.getMaxAddressLineIndex() >= 0)
					address = firstAddress.getAddressLine(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return address;
	}

	public interface ResultCallback {
		void onResult(String result);
	}

	public static int parseColor(String color) {
		try {
			return Color.parseColor(color);
		} catch (IllegalArgumentException e) {
			// A string Color.parseColor rejects gives Color.BLACK.
			return Color.BLACK;
		}
	}

	/**
	 * Rebuilds the index of the given departures from their list,
	 * keeping one departure per key and name.
	 */
	public static void mergeDepartures(Departures departures) {
		List<Departure> newDepartures = departures.departures;
		Multimap<String, Departure> index = departures.departuresByLine;

		// Clear the index
		Object[] keys = index.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			index.removeAll(keys[i]);
		}

		// Add new
		for (int i = 0; i < newDepartures.size(); i++) {
			Departure departure = newDepartures.get(i);
			if (index.get(departure.line) == null) {
				continue;
			}
			// Only the first departure per line and direction is indexed, in list order, which
			// buildRoutes sorts first. Example: two northbound departures on one line keep only
			// the first.
			if (!hasDeparture(index.get(departure.line), departure.direction))
				index.put(departure.line, departure);
		}
	}

	private static boolean hasDeparture(Collection<Departure> list, String direction) {
		for (Departure dep : list)
			if (dep.direction.equals(direction))
				return true;
		return false;
	}

	public static ArrayList<Departures> buildRoutes(NearbyResponse response, Date keyTime) {
		ArrayList<Departures> stops = new ArrayList<>();
		if (response.getNearby() != null) {
			for (NearbyStop nearby : response.getNearby()) {
				Stop stop = nearby.getStop();
				Departures stopGroup = Departures.create("", stop.getName(), stop.getDistance() + "", "", stop.getY(), stop.getX(), true);
				List<Departure> departures = new ArrayList<>();
				for (DepartureItem item : nearby.getDepartures().getDepTimes()) {
					Date time = parseIso(item.getTime());
					Date displayTime = parseIso(item.getDisplayTime());

					// A departure whose display time is before keyTime is skipped; one whose
					// display time failed to parse is kept.
					if (displayTime != null && displayTime.before(keyTime))
						continue;

					Departure departure = new Departure(time, displayTime, item.getName(), item.getDir(), item.getTextColorValue(), item.getColorValue(), item.getPlatform());
					departures.add(departure);
				}
				// Stops left with no departures are left out of the result.
				if (departures.size() > 0) {
					stopGroup.departures.addAll(departures);
					// The group is marked dirty, whereas refreshDepartures clears the flag after
					// recomputing.
					stopGroup.dirty = true;
					Collections.sort(stopGroup.departures);
					mergeDepartures(stopGroup);
					stops.add(stopGroup);
				}
			}
		}
		return stops;
	}
}

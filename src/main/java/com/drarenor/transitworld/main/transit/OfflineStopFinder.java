/*
 * Works out departures for stops from offline data. findNearbyOfflineStops sorts a stop snapshot
 * by distance from the device. It then asks DepartureCalculator for each near candidate's
 * departures and keeps the stops that have any. removeDeparturesBefore trims departures earlier
 * than a given time in place and reindexes each stop.
 */
package com.drarenor.transitworld.main.transit;

import android.location.Location;

import com.google.gson.Gson;
import com.drarenor.transitworld.main.AppLogger;
import com.drarenor.transitworld.main.data.DepartureCalculator;

import data.DataLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class OfflineStopFinder {
    // Log tag
    static final String TAG = "e";

    /**
     * Works in place: the returned list is the same object as tsSource, and its Departures are
     * modified. Departures with a null realtime are kept. Each stop's index is rebuilt so
     * departuresByLine no longer holds removed entries.
     */
    public static ArrayList<Departures> removeDeparturesBefore(ArrayList<Departures> tsSource, Date after) {
        ArrayList<Departures> filteredDepartures = tsSource;
        for (int i = 0; i < tsSource.size(); i++) {
            Departures departures = tsSource.get(i);
            Iterator<Departure> iter = departures.departures.iterator();
            while (iter.hasNext()) {
                Departure d = iter.next();
                if (d.realtime != null && d.realtime.before(after)) {
                    iter.remove();
                }
            }
            // Re-Index departures
            departures.rebuildDepartureIndex();
        }
        return filteredDepartures;
    }

    /**
     * Examines at most the first 10 stops by distance and returns at most 5. It stops early at the
     * first stop beyond 2000, in the unit formatDistance labels as metres. A stop is kept only if
     * the calculation succeeds and yields at least one departure. A failure is logged and the next
     * stop is tried. With stops at 300, 900 and 2500, the loop ends at the third, so at most two
     * are returned.
     */
    public static ArrayList<Departures> findNearbyOfflineStops(Location deviceLocation, Date selectedTime,
                                                               ArrayList<Departures> stopsSnapshot, HashMap lineColors) {
        AppLogger.log(TAG, "In findNearbyStationsOfflineData()");
        // One Gson instance is created here and reused for every stop's calculation.
        Gson gson = new Gson();
        ArrayList<Departures> stopsSortedByDistance =
                DataLoader.sortByDistance(deviceLocation.getLatitude(), deviceLocation.getLongitude(), stopsSnapshot);
        ArrayList<Departures> nearestNStops = new ArrayList<Departures>();
        int i = 0;
        while (i < 10 && i < stopsSortedByDistance.size()) {
            if(nearestNStops.size() >= 5) {
                break;
            }
            if(stopsSortedByDistance.get(i).distance > 2000) {
                break;
            }
            Departures offlineDepartures;
            try {
                offlineDepartures =
                        DepartureCalculator.refreshDepartures(stopsSortedByDistance.get(i), gson, selectedTime, lineColors) ;
                if (offlineDepartures.departures.size() > 0)
                    nearestNStops.add(offlineDepartures);
            } catch(Exception ex) {
                AppLogger.log("OfflineDeparture", "Not able to get offline departures for " +
                        stopsSortedByDistance.get(i).toString());
            }
            i++;
        }
        return nearestNStops;
    }

}

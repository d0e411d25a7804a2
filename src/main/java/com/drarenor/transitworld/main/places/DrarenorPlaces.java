/*
 * Holds one list of places and returns that list itself; the field stays null until something
 * assigns it.
 */
package com.drarenor.transitworld.main.places;

import java.util.List;

/**
 * The places server's reply: {"places":[{"title","vicinity","lat","lon","distance"}]}.
 */
public class DrarenorPlaces {
    private List<Place> places;

    public List<Place> getPlaces() {
        return places;
    }
}

/*
 * Gson wrapper whose "a" key holds the Station that refreshDepartures reads.
 */
package com.drarenor.transitworld.main.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StationResponse {
    @Expose
    @SerializedName("a")
    private Station station;

    public Station getStation() {
	return this.station;
    }
}

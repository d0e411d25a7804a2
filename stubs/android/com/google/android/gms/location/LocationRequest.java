// Stand-in for Google Play services' com.google.android.gms.location.LocationRequest (not available here).
package com.google.android.gms.location;

public class LocationRequest {
    int priority = 102;
    long interval = 3600000L;
    long fastestInterval = 600000L;
    float smallestDisplacement;

    /** create(). */
    public static LocationRequest a() {
        return new LocationRequest();
    }

    /** setPriority(int). */
    public LocationRequest a(int priority) {
        this.priority = priority;
        return this;
    }

    /** setInterval(long). */
    public LocationRequest a(long millis) {
        interval = millis;
        return this;
    }

    /** setSmallestDisplacement(float). */
    public LocationRequest a(float meters) {
        smallestDisplacement = meters;
        return this;
    }

    /** setFastestInterval(long). */
    public LocationRequest b(long millis) {
        fastestInterval = millis;
        return this;
    }
}

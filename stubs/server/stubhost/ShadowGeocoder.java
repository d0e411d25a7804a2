/*
 * Stand-in for the device's geocoding service behind android.location.Geocoder, a server that
 * cannot be had here (Robolectric's own Geocoder answers nothing). getFromLocation answers the
 * bundled stop (src/main/assets/stations.csv) nearest the point, within 2 km: an address line
 * "name, street address, city", as the app's callers split it; nothing farther from every stop.
 * Used only by the tests and the start command (registered in src/test/resources/robolectric.properties).
 */
package stubhost;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;
import stubserver.TransitApi;

@Implements(Geocoder.class)
public class ShadowGeocoder {
    private static final float MAX_DISTANCE = 2000;

    /**
     * Coordinates go unchecked here, unlike Geocoder, which throws IllegalArgumentException for a
     * latitude beyond ±90 or a longitude beyond ±180.
     */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        String[] nearest = null;
        float nearestMetres = MAX_DISTANCE;
        float[] metres = new float[1];
        for (String[] stop : TransitApi.csv("src/main/assets/stations.csv")) {
            Location.distanceBetween(latitude, longitude, Double.parseDouble(stop[4]), Double.parseDouble(stop[5]), metres);
            if (metres[0] <= nearestMetres) {
                nearest = stop;
                nearestMetres = metres[0];
            }
        }
        if (nearest == null) return Collections.emptyList();
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, nearest[2] + ", " + nearest[3] + ", " + StubServer.CITY);
        address.setLocality(StubServer.CITY);
        return Collections.singletonList(address);
    }
}

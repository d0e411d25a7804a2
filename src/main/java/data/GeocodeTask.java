package data;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Looks up the address of a point off the main thread. The result is the first Address found, or
 * null when there is none or the lookup fails.
 */
public class GeocodeTask extends AsyncTask<LatLng, Void, Object> {
    private final Context context;

    public GeocodeTask(Context context) {
        this.context = context;
    }

    /**
     * Only the first point is used, and at least one must be given. LatLng keeps coordinates in
     * range, so Geocoder's range check does not throw here.
     */
    @Override
    protected Object doInBackground(LatLng... points) {
        try {
            List<Address> found = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(points[0].latitude, points[0].longitude, 1);
            // Geocoder may give null or an empty list when nothing is found; both become null.
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (IOException e) {
            return null;
        }
    }
}

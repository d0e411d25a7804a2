// Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate (no map renderer here):
// a camera move, applied by the stand-in GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final LatLng target;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, LatLng target) {
        this.position = position;
        this.bounds = bounds;
        this.target = target;
    }

    CameraPosition apply(CameraPosition current) {
        if (position != null) {
            return position;
        }
        if (target != null) {
            return new CameraPosition(target, current.zoom, current.tilt);
        }
        // Centre on the bounds, zoomed so the larger span fits a 256-pixel world tile.
        double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        double span = Math.max(Math.max(latSpan * 2, lngSpan), 1e-6);
        float zoom = (float) Math.max(2, Math.min(21, Math.log(360 / span) / Math.log(2)));
        LatLng centre = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        return new CameraPosition(centre, zoom, 0);
    }
}

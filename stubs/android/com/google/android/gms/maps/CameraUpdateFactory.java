// Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdateFactory (no map renderer here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position, null, null);
    }

    /**
     * Ignores padding, which Play services keeps as pixels around the bounds.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(null, bounds, null);
    }

    static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(null, null, target);
    }
}

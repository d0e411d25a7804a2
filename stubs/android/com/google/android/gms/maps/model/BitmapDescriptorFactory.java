// Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptorFactory (not available here).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Usable before maps are initialized, unlike the library's factory.
 */
public final class BitmapDescriptorFactory {
    public static final float HUE_GREEN = 120.0F;

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap, 0);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(null, hue);
    }
}

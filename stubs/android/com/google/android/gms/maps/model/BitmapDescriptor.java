// Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptor (not available here):
// the marker image, a bitmap or a default marker's hue.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;
    final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }
}

// Stand-in for Google Play services' com.google.android.gms.maps.UiSettings (no map renderer here):
// keeps the map's control and gesture switches.
package com.google.android.gms.maps;

/**
 * Setters only store flags that nothing here reads, whereas the library changes the map's controls
 * and gestures.
 */
public final class UiSettings {
    boolean myLocationButton = true, scrollGestures = true, zoomGestures = true, tiltGestures = true;
    boolean rotateGestures = true, compass = true, zoomControls, mapToolbar = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }
}

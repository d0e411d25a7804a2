// Stand-in for Google Play services' com.google.android.gms.maps.MapsInitializer (no map renderer here):
// the stand-in maps need no set-up, so it answers success.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    public static int initialize(Context context) {
        // Always success here; the real call can report an error code.
        return ConnectionResult.SUCCESS;
    }
}

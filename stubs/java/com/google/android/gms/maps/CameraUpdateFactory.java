/* Stand-in for Google Play Services maps (a renderer that cannot be had here): only the members that the app and
 * android-maps-utils call; it keeps the map state in memory and draws nothing. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }
}

/* Stand-in for Google Play Services maps (a renderer that cannot be had here): only the members that the app and
 * android-maps-utils call; it keeps the map state in memory and draws nothing. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;

    Projection(CameraPosition camera) {
        this.camera = camera;
    }

    /** The region a 256-pixel square view shows around the camera target: 360 / 2^zoom degrees each way. */
    public VisibleRegion getVisibleRegion() {
        double span = 360.0 / Math.pow(2, camera.zoom);
        LatLng c = camera.target;
        return new VisibleRegion(new LatLngBounds(new LatLng(c.latitude - span / 2, c.longitude - span / 2),
                new LatLng(c.latitude + span / 2, c.longitude + span / 2)));
    }
}

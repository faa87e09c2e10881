/* Stand-in for Google Play Services maps (a renderer that cannot be had here): only the members that the app and
 * android-maps-utils call; it keeps the map state in memory and draws nothing. */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean compassEnabled = true;
    private boolean zoomControlsEnabled = true;

    /**
     * Flags are only stored here.
     */
    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}

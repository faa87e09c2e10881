/* Stand-in for Google Play Services maps (a renderer that cannot be had here): only the members that the app and
 * android-maps-utils call; it keeps the map state in memory and draws nothing. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    /** Whether the device has Play Services; without it getMap() returns null, as the real one does. A test may clear it. */
    public static boolean playServicesAvailable = true;

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public GoogleMap getMap() {
        if (map == null && playServicesAvailable) {
            map = new GoogleMap();
        }
        return map;
    }
}

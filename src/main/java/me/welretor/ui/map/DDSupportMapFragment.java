/*
 * Passes the GoogleMap to a registered listener once the host activity is created, so the listener
 * must be set before onActivityCreated. getMap() can return null, which BaseMapFragment treats as
 * no map.
 */
package me.welretor.ui.map;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

public class DDSupportMapFragment extends SupportMapFragment {

    private OnMapCreatedListener mapCreatedListner;

    interface OnMapCreatedListener {
        public void onMapCreated(GoogleMap map);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getMapCreatedListner() != null) {
            getMapCreatedListner().onMapCreated(getMap());
        }

    }

    public OnMapCreatedListener getMapCreatedListner() {
        return mapCreatedListner;
    }

    public void setMapCreatedListner(OnMapCreatedListener mapCreatedListner) {
        this.mapCreatedListner = mapCreatedListner;
    }

}

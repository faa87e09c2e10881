package me.welretor.ui.map;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.maps.android.clustering.ClusterManager;

import org.apache.commons.lang3.StringUtils;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.model.v2.MapLevel;
import me.welretor.db.tables.BoothTable;

/**
 * The floor plan: the first map level's booths drawn as tiles, a labelled (clustered) marker per booth, and a
 * header with the exhibitor of the tapped booth and its bookmark.
 */
public class ExhibitorMapFragment extends BaseMapFragment implements ClusterManager.OnClusterItemClickListener<ExhibitorBooth> {

    private ClusterManager<ExhibitorBooth> mClusterManager;
    private MapsBoothHeaderView mBoothHeader;

    @Override
    protected int getLayoutIdToInflate() {
        return R.layout.exhibitor_map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mBoothHeader = (MapsBoothHeaderView) view.findViewById(R.id.exhibitor_map_booth_header);
        DDSupportMapFragment mapFragment = (DDSupportMapFragment) getChildFragmentManager().findFragmentById(R.id.exhibitor_map_container);
        if (mapFragment == null) {
            mapFragment = new DDSupportMapFragment();
            getChildFragmentManager().beginTransaction().add(R.id.exhibitor_map_container, mapFragment).commit();
        }
        // The map fragment hands over its map in its onActivityCreated, which comes after this.
        mapFragment.setMapCreatedListner(this);
        return view;
    }

    @Override
    public void onMapCreated(GoogleMap googleMap) {
        super.onMapCreated(googleMap);
        String levelId = getMapTilesLevelId();
        if (mGoogleMap == null || StringUtils.isBlank(levelId)) {
            return;
        }
        mClusterManager = new ClusterManager<ExhibitorBooth>(mContext, mGoogleMap);
        mClusterManager.setRenderer(new BoothRenderer(mContext, mGoogleMap, mClusterManager));
        mClusterManager.setOnClusterItemClickListener(this);
        mGoogleMap.setOnMarkerClickListener(mClusterManager);
        Cursor cursor = mContext.getContentResolver().query(BoothTable.buildBoothsForLevelUri(levelId),
                ExhibitorBooth.ExhibitorBoothListQuery.PROJECTION, null, null, "booth.booth_name");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mClusterManager.addItem(new ExhibitorBooth(cursor, mMapPositionProvider));
            }
            cursor.close();
        }
        mClusterManager.cluster();
    }

    @Override
    protected void baseOnCameraChange(CameraPosition cameraPosition) {
        super.baseOnCameraChange(cameraPosition);
        if (mClusterManager != null) {
            mClusterManager.onCameraChange(cameraPosition);
        }
    }

    @Override
    public boolean onClusterItemClick(ExhibitorBooth booth) {
        String levelName = null;
        for (MapLevel level : StateManager.getMapLevels(mContext)) {
            if (level.getId().equals(booth.getLevelId())) {
                levelName = level.getName();
            }
        }
        mBoothHeader.setData(booth.getItemName(), levelName, booth.getBoothName(), booth.getItemId());
        mBoothHeader.setVisibility(View.VISIBLE);
        return true;
    }
}

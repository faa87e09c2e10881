/*
 * Shows a floor-plan tile map and keeps the camera on the plan. Once a GoogleMap arrives,
 * onMapCreated builds a MapPositionProvider from the map's maximum zoom and derives the plan's
 * lat/long bounds from it. It then opens the camera at the plan centre and sends every camera move
 * through baseOnCameraChange, which pulls zoom and position back inside those bounds. It adds
 * tiles for the first stored level. With no map or no level id, it shows a message and finishes
 * the activity.
 */
package me.welretor.ui.map;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.model.v2.MapLevel;
import me.welretor.ui.BaseFragment;

import org.apache.commons.lang3.StringUtils;

public class BaseMapFragment extends BaseFragment implements DDSupportMapFragment.OnMapCreatedListener {

    /**
     * 256 pixels of a zoom-0 world tile span 360 degrees, about 0.711 pixels per degree, and the
     * same 256 pixels over 2π radians give about 40.74; MapPositionProvider uses these for
     * longitude and for the Mercator radius.
     */
    public static final double PIXEL_PER_LONG_DEGREE = 256 / 360.;
    public static final double PIXEL_PER_LONG_RADIAN = 256/(2*Math.PI);


    protected static final int FOCUS_ZOOM_CORRECTION = 3;
    /**
     * baseOnCameraChange animates back to this zoom whenever the camera zooms out past it.
     */
    protected static final float MAPS_MINIMUM_ZOOM_LEVEL = 17.5f;
    public static final int TILE_HEIGHT_WIDTH = 256;
    /**
     * Booth coordinates are multiplied by TILE_HEIGHT_WIDTH / SCALE_FACTOR (0.256) to reach the
     * 256-unit plan square, so booth x 500 lands on 128, the plan centre.
     */
    protected static final int SCALE_FACTOR = 1000;
    /**
     * Plan tiles and the start zoom both sit this many zoom steps below the map's maximum zoom.
     */
    public static final int TILE_ZOOM_SUPPORT = 4;


    /**
     * Holds one overlay per level id and keeps it after the level is hidden, so returning to that
     * level only toggles visibility instead of adding another overlay.
     */
    protected Map<String, TileOverlay> mTiledOverlayHashMap = new HashMap<String, TileOverlay>();
    protected GoogleMap mGoogleMap;
    protected Context mContext;

    protected LatLngBounds mMapLatLngBounds;
    protected LatLng mMapNEBound;
    protected LatLng mMapSWBound;

    protected MapPositionProvider mMapPositionProvider;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutIdToInflate(), container, false);
    }

    /**
     * This is the Play Services error page; subclasses can override it to inflate a real map
     * layout.
     */
    protected int getLayoutIdToInflate() {
        return R.layout.google_play_services_error_page;
    }

    @Override
    public void onMapCreated(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // A null map (Play Services unavailable) goes straight to the no-map branch below.
        if (mGoogleMap != null) {
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
            // With a maximum zoom of 21, numOfTiles is 2^17 = 131072 and originXY is 256 / (131072
            // · 2000), about 9.8e-7. originXY · numOfTiles is always 0.128, the plan x and y that
            // map to longitude and latitude 0.
            double numOfTiles = Math.pow(2, mGoogleMap.getMaxZoomLevel() - TILE_ZOOM_SUPPORT);
            double originXY = TILE_HEIGHT_WIDTH/(numOfTiles*SCALE_FACTOR*2);

            mMapPositionProvider = new MapPositionProvider(numOfTiles, originXY);
            // Plan x runs east and y runs south, so the NE corner is (256, 0) and the SW corner is
            // (0, 256).
            mMapNEBound = mMapPositionProvider.fromXYToLatLang(TILE_HEIGHT_WIDTH, 0);
            mMapSWBound = mMapPositionProvider.fromXYToLatLang(0, TILE_HEIGHT_WIDTH);
            mMapLatLngBounds = new LatLngBounds(mMapSWBound, mMapNEBound);

            mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(getStartCameraPosition()));
            // The listener is registered after the bounds exist because baseOnCameraChange reads
            // mMapLatLngBounds without a null check.
            mGoogleMap.setOnCameraChangeListener( new GoogleMap.OnCameraChangeListener() {

                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    baseOnCameraChange(cameraPosition);

                }
            });
            mGoogleMap.getUiSettings().setCompassEnabled(false);
            mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
        }

        // This is also reached for a null map, so a missing map, a null level id or a blank level
        // id all end the activity after the toast.
        if(mGoogleMap != null && StringUtils.isNotBlank(getMapTilesLevelId())) {
            createMapTiles(getMapTilesLevelId());
        } else{
            Toast.makeText(mContext, R.string.no_map_levels, Toast.LENGTH_LONG).show();
            getActivity().finish();
        }


    }
    /**
     * Returns the id of the first stored level, or null when no levels are stored.
     */
    protected String getMapTilesLevelId(){
        String mapLevelId = null;
        List<MapLevel> levels = StateManager.getMapLevels(mContext);
        if (levels == null || levels.isEmpty()) {
            mapLevelId = null;
        } else {
            MapLevel mapLevel = levels.get(0);
            mapLevelId = mapLevel.getId();
        }
        return  mapLevelId;
    }



    /**
     * Reads the map's current camera rather than the passed position. If more than half the
     * visible span lies past a plan edge, the centre moves so that edge of the view meets the plan
     * edge. If the view is wider than the plan on that axis, the view is centred instead. Example:
     * with a plan south edge of -0.001, a view height of 0.0004 and a view top of -0.0009, -0.0009
     * < -0.0008, so the new centre is -0.0008.
     */
    protected void baseOnCameraChange(CameraPosition cameraPosition) {
        CameraPosition.Builder recenterCameraPositionBuilder = new CameraPosition.Builder();
        recenterCameraPositionBuilder.zoom(mGoogleMap.getCameraPosition().zoom);

        double recenterLat = mGoogleMap.getCameraPosition().target.latitude;
        double recenterLong = mGoogleMap.getCameraPosition().target.longitude;

        boolean zoomCamera = false;
        boolean changeCameraLat = false;
        boolean changeCameraLong = false;

        //check for user zooming to far out.
        if(mGoogleMap.getCameraPosition().zoom<MAPS_MINIMUM_ZOOM_LEVEL){
            zoomCamera = true;
            recenterCameraPositionBuilder.zoom(MAPS_MINIMUM_ZOOM_LEVEL);
        }

        double mapLatWidth = Math.abs(mMapLatLngBounds.northeast.latitude - mMapLatLngBounds.southwest.latitude);
        double mapLongWidth = Math.abs(mMapLatLngBounds.northeast.longitude - mMapLatLngBounds.southwest.longitude);


        LatLngBounds visibleBounds = mGoogleMap.getProjection().getVisibleRegion().latLngBounds;
        double visLatWidth = Math.abs(visibleBounds.northeast.latitude - visibleBounds.southwest.latitude);
        double visLongWidth = Math.abs(visibleBounds.northeast.longitude - visibleBounds.southwest.longitude);


        //check for latitude top to close to the wall
        if(visibleBounds.northeast.latitude < mMapLatLngBounds.southwest.latitude + visLatWidth /2){
            changeCameraLat = true;
            recenterLat = mMapLatLngBounds.southwest.latitude + visLatWidth/2;

        }
        //check for latitude bot to close to the wall
        else if(visibleBounds.southwest.latitude > mMapLatLngBounds.northeast.latitude - visLatWidth/2){
            changeCameraLat = true;
            recenterLat = mMapLatLngBounds.northeast.latitude - visLatWidth/2;
        }

        //re-center on latitude if we zoomed too much
        if(changeCameraLat && visLatWidth > mapLatWidth){
            recenterLat = mMapLatLngBounds.getCenter().latitude;
        }

        //check for longitude 0 too close to the left wall
        if(visibleBounds.northeast.longitude < mMapLatLngBounds.southwest.longitude + visLongWidth/2){
            changeCameraLong = true;
            recenterLong = mMapLatLngBounds.southwest.longitude + visLongWidth/2;

        }
        //check for longitude 0 too close to the right wall
        else if(visibleBounds.southwest.longitude> mMapLatLngBounds.northeast.longitude - visLongWidth/2){
            changeCameraLong = true;
            recenterLong = mMapLatLngBounds.northeast.longitude - visLongWidth /2;
        }

        //re-center on longitude if we zoomed too much
        if(changeCameraLong && visLongWidth>mapLongWidth){
            recenterLong = mMapLatLngBounds.getCenter().longitude;
        }

        // It animates only when something changed; the animation moves the camera again, so these
        // checks re-run on the new position.
        if(zoomCamera || changeCameraLat || changeCameraLong){
            recenterCameraPositionBuilder.target(new LatLng(recenterLat, recenterLong));
            animateCamera(CameraUpdateFactory.newCameraPosition(recenterCameraPositionBuilder.build()));

        }

    }

    /**
     * Opens at plan point (128, 128), the centre of the 256-unit square.
     */
    protected CameraPosition getStartCameraPosition(){
        return CameraPosition.fromLatLngZoom(mMapPositionProvider.fromXYToLatLang(128, 128), mGoogleMap.getMaxZoomLevel()- TILE_ZOOM_SUPPORT);
    }


    /**
     * Hides every overlay whose key differs from mapLevelId, then re-shows that level's stored
     * overlay or adds a new BoothTileProvider-backed one at the tile zoom; the cast truncates that
     * float zoom to int.
     */
    protected void createMapTiles(String mapLevelId) {
        if (mGoogleMap != null && StringUtils.isNotBlank(mapLevelId)) {
            //turn off old map tile streams
            for (String key : mTiledOverlayHashMap.keySet()){
                if (!key.equalsIgnoreCase(mapLevelId)) {
                    mTiledOverlayHashMap.get(key).setVisible(false);
                }
            }
            if (mTiledOverlayHashMap.get(mapLevelId) == null) {
                TileOverlayOptions tileOverlayOptions = new TileOverlayOptions();
                tileOverlayOptions.tileProvider(new BoothTileProvider("ExhibitorBooth", (int) (mGoogleMap.getMaxZoomLevel() - TILE_ZOOM_SUPPORT), mapLevelId));
                mTiledOverlayHashMap.put(mapLevelId, mGoogleMap.addTileOverlay(tileOverlayOptions));

            } else {
                mTiledOverlayHashMap.get(mapLevelId).setVisible(true);
            }
        }
    }

    /**
     * Use this method instead of directly using mGoogleMap.animateCamera everywhere.
     */
    protected void animateCamera(CameraUpdate newCameraPosition) {

        mGoogleMap.animateCamera(newCameraPosition);
    }


}

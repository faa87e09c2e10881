/*
 * Converts plan coordinates to LatLng by treating them as pixels of a world map shrunk by the tile
 * count, then applying inverse Web Mercator.
 */
package me.welretor.ui.map;

import com.google.android.gms.maps.model.LatLng;

public class MapPositionProvider {

    private double mNumberOfTiles;
    private double mOriginXY;

    public MapPositionProvider(double numberOfTiles, double originXY) {
        mNumberOfTiles = numberOfTiles;
        mOriginXY = originXY;
    }

    public LatLng fromBoothToLatLng(ExhibitorBooth point) {
        // The booth centre: left 100 and width 20 give x 110.
        double x = point.getLeft() + point.getWidth() / 2.;
        double y = point.getTop() + point.getHeight() / 2.;
        return fromBoothXYToLatLang(x, y);

    }

    public LatLng fromBoothXYToLatLang(double boothX, double boothY) {
        return fromXYToLatLang(boothX * BaseMapFragment.TILE_HEIGHT_WIDTH / BaseMapFragment.SCALE_FACTOR,
                boothY * BaseMapFragment.TILE_HEIGHT_WIDTH / BaseMapFragment.SCALE_FACTOR);
    }


    public LatLng fromXYToLatLang(double x, double y) {
        // Longitude is linear in x. Latitude uses 2·atan(e^-t) − π/2, where 2·atan(1) is π/2. So y
        // at the origin gives latitude 0, and larger y moves south.
        double xValue = x / mNumberOfTiles;
        double yValue = y / mNumberOfTiles;

        double longitude = (xValue - mOriginXY) / BaseMapFragment.PIXEL_PER_LONG_DEGREE;
        double latitude = radiansToDegrees(2 * Math.atan(Math.exp(-(yValue - mOriginXY) / (BaseMapFragment.PIXEL_PER_LONG_RADIAN)))
                - 2 * Math.atan(1));

        return new LatLng(latitude, longitude);
    }

    public static double radiansToDegrees(double value) {
        return value / (Math.PI / 180);
    }
}

/*
 * Holds one booth row as a rectangle in plan coordinates (left, top, width, height) with its names
 * and ids, and serves as the map's clustering item. Each LatLng it returns goes through a
 * MapPositionProvider, which scales the coordinates by 256/1000 onto the plan square. The stored
 * provider is transient, so it is absent after deserialization and after the Cursor-only
 * constructor. It must be set before getPosition or the anchor and bound methods are called.
 */
package me.welretor.ui.map;

import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.clustering.ClusterItem;

import java.io.Serializable;

public class ExhibitorBooth implements ClusterItem, Serializable {


    private String boothId;
    private double top;
    private double height;
    private double left;
    private double width;
    private String boothName;
    private String levelId;
    private String itemId;
    private String itemName;
    private transient MapPositionProvider mapPositionProvider;


    /**
     * The column order of PROJECTION fixes the index constants below, so adding or moving a column
     * means renumbering them.
     */
    public interface ExhibitorBoothListQuery {
        String[] PROJECTION = {
                "booth._id",
                "booth.id",
                "booth.left",
                "booth.top",
                "booth.width",
                "booth.height",
                "booth.level_id",
                "booth.booth_name",
                "items.name",
                "items.id"
        };

        /**
         * _ID is part of the projection but is never read into a field.
         */
        int _ID = 0;
        int BOOTH_ID = 1;
        int LEFT = 2;
        int TOP = 3;
        int WIDTH =4;
        int HEIGHT = 5;
        int LEVEL_ID = 6;
        int BOOTH_NAME = 7;
        int ITEM_NAME = 8;
        int ITEM_ID = 9;
    }

    /**
     * The plain Cursor constructor leaves the provider null; this one adds it for booths placed on
     * the map.
     */
    public ExhibitorBooth(Cursor cursor, MapPositionProvider mapPositionProvider) {
        this(cursor);
        this.mapPositionProvider = mapPositionProvider;
    }

    /**
     * Reads columns by the ExhibitorBoothListQuery indexes, which must follow its PROJECTION.
     */
    public ExhibitorBooth(Cursor cursor){
        this.boothId = cursor.getString(ExhibitorBoothListQuery.BOOTH_ID);
        this.top = cursor.getDouble(ExhibitorBoothListQuery.TOP);
        this.height= cursor.getDouble(ExhibitorBoothListQuery.HEIGHT);
        this.left = cursor.getDouble(ExhibitorBoothListQuery.LEFT);
        this.width = cursor.getDouble(ExhibitorBoothListQuery.WIDTH);
        this.boothName = cursor.getString(ExhibitorBoothListQuery.BOOTH_NAME);
        this.levelId = cursor.getString(ExhibitorBoothListQuery.LEVEL_ID);
        this.itemName = cursor.getString(ExhibitorBoothListQuery.ITEM_NAME);
        this.itemId = cursor.getString(ExhibitorBoothListQuery.ITEM_ID);
    }

    /**
     * Leaves all fields at their defaults; callers fill them through the setters.
     */
    public ExhibitorBooth(){

    }




    public double getTop() {
        return top;
    }

    public void setTop(double top) {
        this.top = top;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getLeft() {
        return left;
    }

    public void setLeft(double left) {
        this.left = left;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public String getBoothName() {
        return boothName;
    }

    public void setBoothName(String name) {
        this.boothName = name;
    }

    public String getLevelId() {
        return levelId;
    }

    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

    public String getBoothId() {
        return boothId;
    }

    public void setBoothId(String boothId) {
        this.boothId = boothId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }


    public MapPositionProvider getMapPositionProvider() {
        return mapPositionProvider;
    }

    public void setMapPositionProvider(MapPositionProvider mapPositionProvider) {
        this.mapPositionProvider = mapPositionProvider;
    }


    /**
     * Right edge, half a booth height above the top: with top 100 and height 10 the y is 95.
     */
    public LatLng getNorthEastLatLngAnchor() {
        return getMapPositionProvider().fromBoothXYToLatLang(left + width, top - height / 2.);

    }

    /**
     * height * 2.5 + height / .5 adds 4.5 heights, so top 100 and height 10 give y 145; with the
     * NE anchor this spans 95 to 145.
     */
    public LatLng getSouthWestLatLngAnchor() {
        return getMapPositionProvider().fromBoothXYToLatLang(left, top + height * 2.5 + height / .5);
    }

    public LatLng getNorthEastLatLng() {
        return getMapPositionProvider().fromBoothXYToLatLang(left + width, top);
    }

    public LatLng getSouthWestLatLng() {
        return getMapPositionProvider().fromBoothXYToLatLang(left, top + height);
    }

    /**
     * The clustering position is the booth centre, from MapPositionProvider.fromBoothToLatLng.
     */
    @Override
    public LatLng getPosition() {
        return getMapPositionProvider().fromBoothToLatLng(this);
    }


    /**
     * Uses the passed provider, not the stored one, so it also works for booths built without one.
     * Corners run top-left, top-right, bottom-right, bottom-left, and stroke and fill share one
     * colour at zIndex 1001.
     */
    public PolygonOptions createPolygonFromExhibitorBooth(int color, MapPositionProvider mapPositionProvider) {
        LatLng topLeft = mapPositionProvider.fromBoothXYToLatLang(getLeft(), getTop());
        LatLng topRight = mapPositionProvider.fromBoothXYToLatLang(getLeft() + getWidth(), getTop());
        LatLng botRight = mapPositionProvider.fromBoothXYToLatLang(getLeft() + getWidth(), getTop() + getHeight());
        LatLng botLeft = mapPositionProvider.fromBoothXYToLatLang(getLeft(), getTop() + getHeight());
        return new PolygonOptions().add(topLeft, topRight, botRight, botLeft).strokeColor(color).fillColor(color).zIndex(1001);

    }


}

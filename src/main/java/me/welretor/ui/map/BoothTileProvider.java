package me.welretor.ui.map;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.db.tables.BoothTable;

/**
 * Draws the booths of one map level into map tiles. The level fills one 256-pixel tile at the base zoom
 * (booth coordinates run from 0 to SCALE_FACTOR across it); each zoom step above doubles it.
 */
public class BoothTileProvider implements TileProvider {

    private final String mName;
    private final int mBaseZoom;
    private final String mLevelId;
    private List<RectF> mBooths;

    public BoothTileProvider(String name, int baseZoom, String levelId) {
        mName = name;
        mBaseZoom = baseZoom;
        mLevelId = levelId;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        if (zoom < mBaseZoom) {
            return NO_TILE;
        }
        double scale = Math.pow(2, zoom - mBaseZoom);
        int size = BaseMapFragment.TILE_HEIGHT_WIDTH;
        // Where this tile's corner falls on the level, in level pixels (0..256 across the level).
        double originX = x * size / scale - size * Math.pow(2, mBaseZoom - 1);
        double originY = y * size / scale - size * Math.pow(2, mBaseZoom - 1);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint fill = new Paint();
        fill.setColor(Color.rgb(144, 164, 174));
        Paint border = new Paint();
        border.setColor(Color.rgb(55, 71, 79));
        border.setStyle(Paint.Style.STROKE);
        boolean drawn = false;
        for (RectF booth : getBooths()) {
            RectF boothOnTile = new RectF((float) ((booth.left - originX) * scale), (float) ((booth.top - originY) * scale),
                    (float) ((booth.right - originX) * scale), (float) ((booth.bottom - originY) * scale));
            if (RectF.intersects(boothOnTile, new RectF(0, 0, size, size))) {
                canvas.drawRect(boothOnTile, fill);
                canvas.drawRect(boothOnTile, border);
                drawn = true;
            }
        }
        if (!drawn) {
            return NO_TILE;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return new Tile(size, size, out.toByteArray());
    }

    /** The level's booths in level pixels, read once. */
    private synchronized List<RectF> getBooths() {
        if (mBooths == null) {
            mBooths = new ArrayList<RectF>();
            Cursor cursor = WelreTorApplication.getInstance().getContentResolver().query(
                    BoothTable.buildBoothsForLevelUri(mLevelId), ExhibitorBooth.ExhibitorBoothListQuery.PROJECTION, null, null, null);
            if (cursor != null) {
                float pixelsPerUnit = (float) BaseMapFragment.TILE_HEIGHT_WIDTH / BaseMapFragment.SCALE_FACTOR;
                while (cursor.moveToNext()) {
                    ExhibitorBooth booth = new ExhibitorBooth(cursor);
                    mBooths.add(new RectF((float) booth.getLeft() * pixelsPerUnit, (float) booth.getTop() * pixelsPerUnit,
                            (float) (booth.getLeft() + booth.getWidth()) * pixelsPerUnit, (float) (booth.getTop() + booth.getHeight()) * pixelsPerUnit));
                }
                cursor.close();
            }
        }
        return mBooths;
    }

    @Override
    public String toString() {
        return mName + " tiles of level " + mLevelId;
    }
}

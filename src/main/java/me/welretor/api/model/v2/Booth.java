package me.welretor.api.model.v2;

import android.content.ContentProviderOperation;
import android.content.ContentValues;

import java.util.ArrayList;

import me.welretor.db.tables.BoothTable;
import me.welretor.db.tables.BoothTable.BoothColumns;

/**
 * An exhibitor booth on a map level: its name (matched by items.booth_identifier) and its
 * rectangle on the 0..1000 booth scale.
 */
public class Booth extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String name;
    private String levelId;
    private double left;
    private double top;
    private double width;
    private double height;

    /**
     * The coordinates are stored as given. Nothing here keeps them within the 0..1000 scale.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(BoothColumns.ID, id);
        cv.put(BoothColumns.BOOTH_NAME, name);
        cv.put(BoothColumns.LEVEL_ID, levelId);
        cv.put(BoothColumns.LEFT, left);
        cv.put(BoothColumns.TOP, top);
        cv.put(BoothColumns.WIDTH, width);
        cv.put(BoothColumns.HEIGHT, height);
        return cv;
    }

    /**
     * Inserts (replaces) the booth at booth/<id>; the provider has no booth delete, so a disabled
     * booth adds nothing.
     */
    @Override
    public ArrayList<ContentProviderOperation> getContentProviderOperation(Object... args) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        if (!isDisabled()) {
            // The id goes both into the uri and into the values. A disabled booth gets back an
            // empty list, not null, so callers can add the result to a batch as it is.
            batch.add(ContentProviderOperation.newInsert(BoothTable.buildBoothById(id)).withValues(getContentValues()).build());
        }
        return batch;
    }

    public String getName() {
        return name;
    }

    public String getLevelId() {
        return levelId;
    }
}

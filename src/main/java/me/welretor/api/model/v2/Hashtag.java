package me.welretor.api.model.v2;

import android.content.ContentValues;

import me.welretor.db.tables.HashtagTable.HashtagColumns;

/**
 * A hashtag used in posts, offered while composing one; the name has no '#'.
 */
public class Hashtag extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String name;
    private int useCount;

    public String getName() {
        return name;
    }

    /**
     * The hashtag row.
     */
    public ContentValues getContentValues() {
        // Only the name and the use count are written. The model id is not part of the row.
        ContentValues cv = new ContentValues();
        cv.put(HashtagColumns.NAME, name);
        cv.put(HashtagColumns.USE_COUNT, useCount);
        return cv;
    }
}

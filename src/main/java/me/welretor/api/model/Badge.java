package me.welretor.api.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import me.welretor.api.model.v2.BaseModel;
import me.welretor.db.tables.BadgesTable;
import me.welretor.db.tables.BadgesTable.BadgesColumns;

/**
 * A badge ("sticker") of the event. The badge table holds every badge; the ones a user has won
 * come from users/{id}/badges and are marked isAcquired by the badges screen. Two badges are
 * equal when their ids are, so a list of won badges can be removed from the full list.
 */
public class Badge extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    private String imageUrl;
    private String disabledImageUrl;
    private int points;

    /** Set by the badges screen: true for the badges the user has won. Not stored in the table. */
    public boolean isAcquired;

    public Badge() {
    }

    /**
     * Columns are read by name, so the cursor's projection must include all six. The id comes from
     * BADGE_ID.
     */
    public Badge(Cursor cursor) {
        id = CursorColumns.getString(cursor, BadgesColumns.BADGE_ID);
        name = CursorColumns.getString(cursor, BadgesColumns.NAME);
        description = CursorColumns.getString(cursor, BadgesColumns.DESCRIPTION);
        imageUrl = CursorColumns.getString(cursor, BadgesColumns.IMAGE_URL);
        disabledImageUrl = CursorColumns.getString(cursor, BadgesColumns.DISABLED_IMAGE_URL);
        points = CursorColumns.getInt(cursor, BadgesColumns.POINTS);
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDisabledImageUrl() {
        return disabledImageUrl;
    }

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(BadgesColumns.BADGE_ID, id);
        cv.put(BadgesColumns.NAME, name);
        cv.put(BadgesColumns.DESCRIPTION, description);
        cv.put(BadgesColumns.IMAGE_URL, imageUrl);
        cv.put(BadgesColumns.DISABLED_IMAGE_URL, disabledImageUrl);
        cv.put(BadgesColumns.POINTS, points);
        return cv;
    }

    /**
     * A disabled badge deletes its row, any other inserts it (badge/<id>).
     */
    @Override
    public ArrayList<ContentProviderOperation> getContentProviderOperation(Object... args) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        // Both branches address the row as badge/<id>, unlike BeaconMessage, which inserts at the
        // table URI.
        if (isDisabled()) {
            batch.add(ContentProviderOperation.newDelete(BadgesTable.buildBadgeUri(id)).build());
        } else {
            batch.add(ContentProviderOperation.newInsert(BadgesTable.buildBadgeUri(id)).withValues(getContentValues()).build());
        }
        return batch;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Badge)) {
            return false;
        }
        // Only the id counts, so the same badge with a different name or points is still equal.
        return ObjectUtils.isEqual(id, ((Badge) o).id);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }
}

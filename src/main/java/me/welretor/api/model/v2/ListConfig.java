package me.welretor.api.model.v2;

import android.content.ContentProviderOperation;
import android.content.ContentValues;

import java.util.ArrayList;

import me.welretor.db.tables.ListTable;
import me.welretor.db.tables.ListTable.ListColumns;

/**
 * One of the event's lists (agenda, speakers, exhibitors, files ...): its type decides the screen
 * that shows it, its sort order how its entries are ordered. Stored in the list table.
 */
public class ListConfig extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String name;
    private ListType type;
    private ListSortOrder sortOrder;
    private String subjectId;
    private String imageUrl;
    private int displayOrder;

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(ListColumns.LIST_ID, id);
        cv.put(ListColumns.LIST_NAME, name);
        // Stored by constant name, not ordinal, so renaming a ListType constant breaks stored
        // rows. A null type is stored as NULL.
        cv.put(ListColumns.LIST_TYPE, type == null ? null : type.name());
        // Stored by ordinal. A missing order becomes ALPHABETICAL, i.e. 0; DISPLAY_ORDER is 1 and
        // CHRONOLOGICAL 2.
        cv.put(ListColumns.SORT, (sortOrder == null ? ListSortOrder.ALPHABETICAL : sortOrder).ordinal());
        cv.put(ListColumns.SUBJECT_ID, subjectId);
        cv.put(ListColumns.LIST_IMAGE_URL, imageUrl);
        cv.put(ListColumns.LIST_DISPLAY_ORDER, displayOrder);
        return cv;
    }

    /**
     * A disabled list deletes its row (list/<id>); any other inserts it.
     */
    @Override
    public ArrayList<ContentProviderOperation> getContentProviderOperation(Object... args) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        if (isDisabled()) {
            batch.add(ContentProviderOperation.newDelete(ListTable.buildListUri(id)).build());
        } else {
            // The insert uses the table uri; the list id travels in the values.
            batch.add(ContentProviderOperation.newInsert(ListTable.CONTENT_URI).withValues(getContentValues()).build());
        }
        return batch;
    }

    public String getName() {
        return name;
    }

    public ListType getType() {
        return type;
    }

    public ListSortOrder getSortOrder() {
        return sortOrder;
    }
}

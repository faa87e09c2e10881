package me.welretor.api.model.v2;

import android.content.ContentProviderOperation;
import android.content.ContentValues;

import java.util.ArrayList;

import me.welretor.db.tables.FilterTable;
import me.welretor.db.tables.FilterTable.FilterColumns;

/**
 * A group of a list's filters (e.g. "Industry" for exhibitors). Kept in the filter table as a row
 * with filter_is_group = 1.
 */
public class FilterGroup extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String name;
    private String listId;
    private int displayOrder;

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(FilterColumns.FILTER_ID, id);
        cv.put(FilterColumns.LIST_ID, listId);
        cv.put(FilterColumns.FILTER_NAME, name);
        cv.put(FilterColumns.FILTER_IS_GROUP, 1);
        cv.put(FilterColumns.FILTER_DISPLAY_ORDER, displayOrder);
        return cv;
    }

    /**
     * A disabled group deletes its row (filter/<id>); any other inserts
     * it into its list's filters (filter/list/<listId>).
     */
    @Override
    public ArrayList<ContentProviderOperation> getContentProviderOperation(Object... args) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        if (isDisabled()) {
            batch.add(ContentProviderOperation.newDelete(FilterTable.buildFilterUri(id)).build());
        } else {
            batch.add(ContentProviderOperation.newInsert(FilterTable.buildFiltersForListUri(listId)).withValues(getContentValues()).build());
        }
        return batch;
    }

    public String getName() {
        return name;
    }

    public String getListId() {
        return listId;
    }
}

package me.welretor.api.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;

import java.util.ArrayList;

import me.welretor.api.model.v2.BaseModel;
import me.welretor.db.tables.FilterTable;
import me.welretor.db.tables.FilterTable.FilterColumns;

/**
 * A filter of a list (e.g. a track of the agenda or an industry of the exhibitors), in a filter
 * group. Which items carry it comes with the items (their filter ids).
 */
public class Filter extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String name;
    private String listId;
    private String filterGroupId;
    private int displayOrder;

    /**
     * id is inherited from BaseModel and becomes the row's filter_id.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(FilterColumns.FILTER_ID, id);
        cv.put(FilterColumns.LIST_ID, listId);
        cv.put(FilterColumns.FILTER_GROUP_ID, filterGroupId);
        cv.put(FilterColumns.FILTER_NAME, name);
        cv.put(FilterColumns.FILTER_DISPLAY_ORDER, displayOrder);
        return cv;
    }

    /**
     * A disabled filter deletes its row (filter/<id>); any other inserts
     * it into its list's filters (filter/list/<listId>).
     */
    @Override
    public ArrayList<ContentProviderOperation> getContentProviderOperation(Object... args) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        // The delete needs only id; listId is used only on the insert path.
        if (isDisabled()) {
            batch.add(ContentProviderOperation.newDelete(FilterTable.buildFilterUri(id)).build());
        } else {
            // The insert goes through the list's own URI, so it depends on listId.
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

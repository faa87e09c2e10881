package me.welretor.api.model.v2;

import android.content.ContentValues;

import me.welretor.api.model.Filter;
import me.welretor.db.tables.FilterTable.FilterColumns;

/**
 * A group of a list's filters (e.g. "Industry" for exhibitors). Kept in the filter table like a filter, as a row
 * with filter_is_group = 1.
 */
public class FilterGroup extends Filter {

    private static final long serialVersionUID = 1L;

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = super.getContentValues();
        // This is put after super, so the group flag wins over any value the parent set for that
        // column.
        cv.put(FilterColumns.FILTER_IS_GROUP, 1);
        return cv;
    }
}

package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;

/**
 * Filters of a list and their filter groups. A filter group is kept as a row with
 * filter_is_group = 1 (its own id in filter_id); a filter names its group in filter_group_id.
 * filter_is_selected marks the filters the user picked for the list's agenda.
 */
public class FilterTable extends BaseDatabaseTable {

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("filter").build();
	public static final String CONTENT_TYPE = resources.getString(R.string.provider_filters_mimeType_dir);
	public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_filters_mimeType_item);

	public interface FilterColumns {
		String FILTER_ID = "filter_id";
		String LIST_ID = "list_id";
		String FILTER_GROUP_ID = "filter_group_id";
		String FILTER_NAME = "filter_name";
		String FILTER_IS_GROUP = "filter_is_group";
		String FILTER_IS_SELECTED = "filter_is_selected";
		String FILTER_DISPLAY_ORDER = "filter_display_order";
	}

	/**
	 * filter/list/<listId>: the filters and filter groups of a list.
	 */
	public static Uri buildFiltersForListUri(String listId) {
		return CONTENT_URI.buildUpon().appendPath("list").appendPath(listId).build();
	}

	/**
	 * filter/<filterId>: insert, delete or update (e.g. filter_is_selected) one filter.
	 */
	public static Uri buildFilterUri(String filterId) {
		// Updates such as a change to filter_is_selected address the filter by its server id.
		return CONTENT_URI.buildUpon().appendPath(filterId).build();
	}

	public static Uri buildFilterItemCountByFilterGroupId(String filterGroupId) {
		// filter/filter_item_count/<filterGroupId>: the item-count query for the filters of one
		// group.
		return CONTENT_URI.buildUpon().appendPath("filter_item_count").appendPath(filterGroupId).build();
	}

	public static Uri buildFilterItemCountByFilterGroupIdSearch(String filterGroupId, String text) {
		// Appends search/<text> to the group uri. Uri.Builder encodes the text, so a slash in it
		// stays inside one segment.
		return buildFilterItemCountByFilterGroupId(filterGroupId).buildUpon().appendPath("search").appendPath(text).build();
	}

	public static void createTable(SQLiteDatabase db) {
		// Uniqueness covers (filter_id, filter_is_group), so a group and a filter with the same id
		// are two rows, and re-saving one replaces only that row. An insert that omits
		// filter_is_selected resets it to 0.
		db.execSQL("CREATE TABLE filter ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ FilterColumns.FILTER_ID + " TEXT NOT NULL,"
				+ FilterColumns.LIST_ID + " TEXT,"
				+ FilterColumns.FILTER_GROUP_ID + " TEXT,"
				+ FilterColumns.FILTER_NAME + " TEXT,"
				+ FilterColumns.FILTER_IS_GROUP + " INTEGER DEFAULT 0,"
				+ FilterColumns.FILTER_IS_SELECTED + " INTEGER DEFAULT 0,"
				+ FilterColumns.FILTER_DISPLAY_ORDER + " INTEGER,"
				+ "UNIQUE (" + FilterColumns.FILTER_ID + ", " + FilterColumns.FILTER_IS_GROUP + ") ON CONFLICT REPLACE)");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS filter");
	}
}

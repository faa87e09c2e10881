package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;

/**
 * The event's lists (agenda, speakers, exhibitors, files ...). "sort" stores a ListSortOrder
 * ordinal; list_type stores the ListType name. The columns carry a list_ prefix so they never
 * clash with items columns in the items-list join.
 */
public class ListTable extends BaseDatabaseTable {

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("list").build();
	public static final String CONTENT_TYPE = resources.getString(R.string.provider_lists_mimeType_dir);
	public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_lists_mimeType_item);

	public interface ListColumns {
		String LIST_ID = "list_id";
		String LIST_NAME = "list_name";
		String LIST_TYPE = "list_type";
		String SORT = "sort";
		String SUBJECT_ID = "subject_id";
		String LIST_IMAGE_URL = "list_image_url";
		String LIST_DISPLAY_ORDER = "list_display_order";
		String LIST_METADATA = "list_metadata";
	}

	public static Uri buildListUri(String listId) {
		return CONTENT_URI.buildUpon().appendPath(listId).build();
	}

	public static void createTable(SQLiteDatabase db) {
		// sort holds an ordinal, so reordering ListSortOrder changes what stored rows mean; the
		// default 0 is its first constant. list_id is the key, and a list re-inserted with the
		// same id replaces its row.
		db.execSQL("CREATE TABLE list ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ ListColumns.LIST_ID + " TEXT NOT NULL,"
				+ ListColumns.LIST_NAME + " TEXT,"
				+ ListColumns.LIST_TYPE + " TEXT,"
				+ ListColumns.SORT + " INTEGER DEFAULT 0,"
				+ ListColumns.SUBJECT_ID + " TEXT,"
				+ ListColumns.LIST_IMAGE_URL + " TEXT,"
				+ ListColumns.LIST_DISPLAY_ORDER + " INTEGER,"
				+ ListColumns.LIST_METADATA + " TEXT,"
				+ "UNIQUE (" + ListColumns.LIST_ID + ") ON CONFLICT REPLACE)");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS list");
	}
}

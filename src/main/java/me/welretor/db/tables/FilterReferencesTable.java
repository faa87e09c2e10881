/*
 * Creates and drops the filter_reference table, which links items to filters, and exposes its
 * content uri. Each member is static and relies on the base class constants.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;

/**
 * Which items carry which filter (rows from DDProvider.getContentValuesForFilterReference).
 */
public class FilterReferencesTable extends BaseDatabaseTable {

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("filter_reference").build();
	public static final String CONTENT_TYPE = resources.getString(R.string.provider_filter_references_mimeType_dir);
	public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_filter_references_mimeType_item);

	public interface FilterReferencesColumns {
		String ITEM_ID = "item_id";
		String FILTER_ID = "filter_id";
		String FILTER_LIST_ID = "filter_list_id";
	}

	public static void createTable(SQLiteDatabase db) {
		// The key is (item_id, filter_id) only, so storing the same pair under another
		// filter_list_id replaces the row rather than adding one. In SQLite, rows with a NULL
		// item_id or filter_id never clash under UNIQUE.
		db.execSQL("CREATE TABLE filter_reference ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ FilterReferencesColumns.ITEM_ID + " TEXT,"
				+ FilterReferencesColumns.FILTER_ID + " TEXT,"
				+ FilterReferencesColumns.FILTER_LIST_ID + " TEXT,"
				+ "UNIQUE (" + FilterReferencesColumns.ITEM_ID + ", " + FilterReferencesColumns.FILTER_ID + ") ON CONFLICT REPLACE)");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS filter_reference");
	}
}

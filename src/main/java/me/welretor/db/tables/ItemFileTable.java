/*
 * Defines the item_file table for files attached to items, with its content uris, MIME type
 * strings and column names. Rows are keyed by the server's item_file_id, and buildByItemFileId
 * addresses one row as item_file/<id>.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;

/**
 * Files attached to an item. Column order: item_file_id 1, item_file_name 2, item_file_url 3,
 * item_file_display_order 4, item_file_item_id 5, which ItemFile(Cursor) reads.
 */
public class ItemFileTable extends BaseDatabaseTable {

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("item_file").build();
	public static final String CONTENT_TYPE = resources.getString(R.string.provider_item_files_mimeType_dir);
	public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_item_files_mimeType_item);

	public interface ItemFileColumns {
		String ITEM_FILE_ID = "item_file_id";
		String ITEM_FILE_NAME = "item_file_name";
		String ITEM_FILE_URL = "item_file_url";
		String ITEM_FILE_DISPLAY_ORDER = "item_file_display_order";
		String ITEM_FILE_ITEM_ID = "item_file_item_id";
	}

	public static Uri buildByItemFileId(String itemFileId) {
		return CONTENT_URI.buildUpon().appendPath(itemFileId).build();
	}

	/**
	 * _id comes first, so the five named columns sit at cursor indexes 1 to 5 only when a query
	 * selects every column in table order. A second row with the same item_file_id replaces the
	 * first, and item_file_item_id carries no constraint tying it to an existing item.
	 */
	public static void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE item_file ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ ItemFileColumns.ITEM_FILE_ID + " TEXT NOT NULL,"
				+ ItemFileColumns.ITEM_FILE_NAME + " TEXT,"
				+ ItemFileColumns.ITEM_FILE_URL + " TEXT,"
				+ ItemFileColumns.ITEM_FILE_DISPLAY_ORDER + " INTEGER,"
				+ ItemFileColumns.ITEM_FILE_ITEM_ID + " TEXT,"
				+ "UNIQUE (" + ItemFileColumns.ITEM_FILE_ID + ") ON CONFLICT REPLACE)");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS item_file");
	}
}

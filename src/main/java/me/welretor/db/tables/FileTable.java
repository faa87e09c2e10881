package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;
import me.welretor.api.model.v2.ListSortOrder;

/**
 * Files of a file list. Column order: file_id 1, file_name 2, file_url 3, file_display_order 4,
 * file_list_id 5, which File(Cursor) reads through IFileQuery.
 */
public class FileTable extends BaseDatabaseTable {

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("file").build();
	public static final String CONTENT_TYPE = resources.getString(R.string.provider_files_mimeType_dir);
	public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_files_mimeType_item);

	public interface FileColumns {
		String FILE_ID = "file_id";
		String FILE_NAME = "file_name";
		String FILE_URL = "file_url";
		String FILE_DISPLAY_ORDER = "file_display_order";
		String FILE_LIST_ID = "file_list_id";
	}

	public static Uri buildByFileId(String fileId) {
		return CONTENT_URI.buildUpon().appendPath(fileId).build();
	}

	public static Uri buildByListId(String listId) {
		return CONTENT_URI.buildUpon().appendPath("list").appendPath(listId).build();
	}

	/**
	 * The ORDER BY for the files of a list with the given ListSortOrder ordinal: alphabetical
	 * lists sort by name, the others by display order.
	 */
	public static String getSortOrder(int listSortOrder) {
		// Compares against the enum ordinal, so callers pass ListSortOrder ordinals. Every other
		// value sorts by display order.
		if (listSortOrder == ListSortOrder.ALPHABETICAL.ordinal()) {
			// LOCALIZED is Android's locale-aware collation. Alphabetical lists ignore display
			// order completely.
			return FileColumns.FILE_NAME + " COLLATE LOCALIZED";
		}
		// Files with equal display order fall back to name order. Files with a NULL order sort
		// first in ascending order.
		return FileColumns.FILE_DISPLAY_ORDER + " ASC, " + FileColumns.FILE_NAME + " COLLATE LOCALIZED";
	}

	public static void createTable(SQLiteDatabase db) {
		// A full-row cursor returns _id at index 0, then these columns in this order. Inserting a
		// column among them shifts the positions that File(Cursor) reads.
		db.execSQL("CREATE TABLE file ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ FileColumns.FILE_ID + " TEXT NOT NULL,"
				+ FileColumns.FILE_NAME + " TEXT,"
				+ FileColumns.FILE_URL + " TEXT,"
				+ FileColumns.FILE_DISPLAY_ORDER + " INTEGER,"
				+ FileColumns.FILE_LIST_ID + " TEXT,"
				+ "UNIQUE (" + FileColumns.FILE_ID + ") ON CONFLICT REPLACE)");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS file");
	}
}

/*
 * Defines the showups table of check-ins, the uri that lists them for one session and the column
 * names. Each row copies the user's display fields, so reading it needs no join with a user table.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;

/**
 * Check-ins of users at sessions (session_id is the item id). The user's name, title, company
 * and image are kept on the row, because the showup lists read this table alone.
 */
public class ShowupTable extends BaseDatabaseTable {

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("showup").build();
	public static final String CONTENT_TYPE = resources.getString(R.string.provider_showups_mimeType_dir);
	public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_showups_mimeType_item);

	public interface ShowupColumns {
		String SHOWUP_ID = "showup_id";
		String USER_ID = "user_id";
		String SESSION_ID = "session_id";
		String FIRST_NAME = "first_name";
		String LAST_NAME = "last_name";
		String TITLE = "title";
		String COMPANY = "company";
		String IMAGE_URL = "image_url";
		String UPDATED = "updated";
	}

	/**
	 * Builds showup/item/<itemId>, where the item id is the value stored in session_id.
	 */
	public static Uri buildShowupsForItemUri(String itemId) {
		return CONTENT_URI.buildUpon().appendPath("item").appendPath(itemId).build();
	}

	/**
	 * There is at most one row per user and session, and a repeat check-in replaces the earlier
	 * row. showup_id has no constraint. user_id and session_id may be NULL, so rows missing either
	 * one never replace each other.
	 */
	public static void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE showups ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ ShowupColumns.SHOWUP_ID + " TEXT,"
				+ ShowupColumns.USER_ID + " TEXT,"
				+ ShowupColumns.SESSION_ID + " TEXT,"
				+ ShowupColumns.FIRST_NAME + " TEXT,"
				+ ShowupColumns.LAST_NAME + " TEXT,"
				+ ShowupColumns.TITLE + " TEXT,"
				+ ShowupColumns.COMPANY + " TEXT,"
				+ ShowupColumns.IMAGE_URL + " TEXT,"
				+ ShowupColumns.UPDATED + " INTEGER,"
				+ "UNIQUE (" + ShowupColumns.USER_ID + ", " + ShowupColumns.SESSION_ID + ") ON CONFLICT REPLACE)");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS showups");
	}
}

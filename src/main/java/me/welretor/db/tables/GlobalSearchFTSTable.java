/*
 * Builds the fts3 table behind global search and the four triggers that copy item and attendee
 * text into it. createGlobalSearchDataTrigger names the items and user tables, so it must run
 * after those tables and global_search_table exist. From then on, inserts and deletes on items and
 * user keep the index current without any Java call.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import me.welretor.R;

/**
 * Full-text index over items and attendees for the global search (global_search/<term>). Each
 * row points at one item (global_search_item_id) or one user (global_search_user_id). Triggers
 * on items and user keep it in step; a row written again (ON CONFLICT REPLACE) first drops its
 * old index entry.
 */
public class GlobalSearchFTSTable extends BaseDatabaseTable {

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("global_search").build();
	public static final String CONTENT_TYPE = resources.getString(R.string.provider_global_search_mimeType_dir);

	public interface GlobalSearchColumns {
		String BODY = "gloab_search_body";
		String USER_ID = "global_search_user_id";
		String ITEM_ID = "global_search_item_id";
	}

	public static Uri buildSearchUri(String term) {
		return CONTENT_URI.buildUpon().appendPath(term).build();
	}

	public static void createTable(SQLiteDatabase db) {
		// An fts3 table takes no types or constraints, so it has no UNIQUE key. Only the DELETE at
		// the start of each insert trigger keeps one index row per item or user.
		db.execSQL("CREATE VIRTUAL TABLE global_search_table USING fts3("
				+ GlobalSearchColumns.BODY + ", "
				+ GlobalSearchColumns.USER_ID + ", "
				+ GlobalSearchColumns.ITEM_ID + ")");
	}

	public static void createGlobalSearchDataTrigger(SQLiteDatabase db) {
		// Each IFNULL keeps one null field from making the whole body null. For name "Keynote",
		// subtitle null, location "Hall A" and description null, the body is "Keynote  Hall A ".
		db.execSQL("CREATE TRIGGER IF NOT EXISTS global_search_items_insert AFTER INSERT ON items BEGIN "
				+ "DELETE FROM global_search_table WHERE " + GlobalSearchColumns.ITEM_ID + " = new.id; "
				+ "INSERT INTO global_search_table (" + GlobalSearchColumns.BODY + ", " + GlobalSearchColumns.ITEM_ID + ") "
				+ "VALUES (IFNULL(new.name, '') || ' ' || IFNULL(new.subtitle, '') || ' ' || IFNULL(new.location, '') || ' ' || IFNULL(new.description, ''), new.id); "
				+ "END");
		// Removes the index row of a deleted item.
		db.execSQL("CREATE TRIGGER IF NOT EXISTS global_search_items_delete AFTER DELETE ON items BEGIN "
				+ "DELETE FROM global_search_table WHERE " + GlobalSearchColumns.ITEM_ID + " = old.id; "
				+ "END");
		// Only rows with is_complete = 1 and is_guest = 0 are indexed; inserting an incomplete or
		// guest row leaves the index untouched. The body joins first name, last name, title and
		// company with spaces, like the item trigger.
		db.execSQL("CREATE TRIGGER IF NOT EXISTS global_search_user_insert AFTER INSERT ON user "
				+ "WHEN new.is_complete = 1 AND new.is_guest = 0 BEGIN "
				+ "DELETE FROM global_search_table WHERE " + GlobalSearchColumns.USER_ID + " = new.user_id; "
				+ "INSERT INTO global_search_table (" + GlobalSearchColumns.BODY + ", " + GlobalSearchColumns.USER_ID + ") "
				+ "VALUES (IFNULL(new.first_name, '') || ' ' || IFNULL(new.last_name, '') || ' ' || IFNULL(new.title, '') || ' ' || IFNULL(new.company, ''), new.user_id); "
				+ "END");
		// Only deleting a complete row clears the user's entry, so removing an incomplete row for
		// the same user_id keeps the complete row searchable.
		db.execSQL("CREATE TRIGGER IF NOT EXISTS global_search_user_delete AFTER DELETE ON user "
				+ "WHEN old.is_complete = 1 BEGIN "
				+ "DELETE FROM global_search_table WHERE " + GlobalSearchColumns.USER_ID + " = old.user_id; "
				+ "END");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS global_search_table");
	}
}

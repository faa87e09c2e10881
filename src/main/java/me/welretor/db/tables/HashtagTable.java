/*
 * Defines the hashtag table behind tag suggestions, the uris that reach it and the SQL that reads
 * it. A typed prefix goes through createHashtagFilterQuery to a LIKE lookup ordered by use, while
 * createHashtagQuery fetches one tag by its exact name; createTable and dropTable own the schema.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.List;

import me.welretor.R;

/**
 * Hashtags offered while composing a post; "name" is the tag without "#".
 */
public class HashtagTable extends BaseDatabaseTable {

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("hashtag").build();
	public static final String CONTENT_TYPE = resources.getString(R.string.provider_hashtags_mimeType_dir);
	public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_hashtags_mimeType_item);

	public interface HashtagColumns {
		String NAME = "name";
		String USE_COUNT = "use_count";
	}

	public static Uri buildHashtagSearchUri(String text) {
		return CONTENT_URI.buildUpon().appendPath("search").appendPath(text).build();
	}

	/**
	 * Checks only the first path segment, and a uri with no path segments gives false instead of
	 * failing on get(0).
	 */
	public static boolean isHashtagUri(Uri uri) {
		List<String> segments = uri.getPathSegments();
		return !segments.isEmpty() && "hashtag".equals(segments.get(0));
	}

	/**
	 * The tags starting with the given text, most used first. The text is placed in a quoted
	 * literal, so its quotes are doubled.
	 */
	public static String createHashtagFilterQuery(String columns, String hashtag) {
		// The text is trimmed before quotes are doubled and before the "#" test, so " #ab'c"
		// becomes "#ab''c", then "ab''c", giving LIKE 'ab''c%'. A null tag becomes "", so LIKE '%'
		// matches every tag.
		String text = hashtag == null ? "" : hashtag.trim().replaceAll("'", "''");
		// Only one leading "#" is removed.
		if (text.startsWith("#")) {
			text = text.substring(1);
		}
		return "SELECT DISTINCT " + columns + " FROM hashtag WHERE " + HashtagColumns.NAME + " LIKE '" + text
				+ "%' ORDER BY " + HashtagColumns.USE_COUNT + " DESC, " + HashtagColumns.NAME + " COLLATE NOCASE";
	}

	/**
	 * One "?" bound to the tag name.
	 */
	public static String createHashtagQuery(String columns) {
		return "SELECT DISTINCT " + columns + " FROM hashtag WHERE " + HashtagColumns.NAME + " = ?";
	}

	/**
	 * Inserting a name that already exists deletes the old row and inserts a new one, so the row
	 * gets a new _id, and use_count goes back to 0 unless the insert sets it.
	 */
	public static void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE hashtag ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ HashtagColumns.NAME + " TEXT NOT NULL,"
				+ HashtagColumns.USE_COUNT + " INTEGER DEFAULT 0,"
				+ "UNIQUE (" + HashtagColumns.NAME + ") ON CONFLICT REPLACE)");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS hashtag");
	}
}

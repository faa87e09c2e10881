/*
 * Defines the badges table schema and the uris for the badge collection and one badge. Each member
 * is static and relies on the constants inherited from BaseDatabaseTable.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;

/**
 * The event's badges (all of them; which ones a user earned comes from the server).
 */
public class BadgesTable extends BaseDatabaseTable {

	/**
	 * The uri path is "badge" while the table created below is "badges", so code mapping uris to
	 * tables cannot reuse the path as the table name.
	 */
	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("badge").build();
	public static final String CONTENT_TYPE = resources.getString(R.string.provider_badges_mimeType_dir);
	public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_badges_mimeType_item);

	public interface BadgesColumns {
		String BADGE_ID = "badge_id";
		String NAME = "name";
		String DESCRIPTION = "description";
		String IMAGE_URL = "image_url";
		String DISABLED_IMAGE_URL = "disabled_image_url";
		String POINTS = "points";
	}

	/**
	 * badge/<numeric id>: the insert and delete uri of one badge.
	 */
	public static Uri buildBadgeUri(String badgeId) {
		return CONTENT_URI.buildUpon().appendPath(badgeId).build();
	}

	public static void createTable(SQLiteDatabase db) {
		// badge_id is the key, and ON CONFLICT REPLACE makes a re-sent badge overwrite its row.
		// points is stored as an integer.
		db.execSQL("CREATE TABLE badges ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ BadgesColumns.BADGE_ID + " TEXT NOT NULL,"
				+ BadgesColumns.NAME + " TEXT,"
				+ BadgesColumns.DESCRIPTION + " TEXT,"
				+ BadgesColumns.IMAGE_URL + " TEXT,"
				+ BadgesColumns.DISABLED_IMAGE_URL + " TEXT,"
				+ BadgesColumns.POINTS + " INTEGER,"
				+ "UNIQUE (" + BadgesColumns.BADGE_ID + ") ON CONFLICT REPLACE)");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS badges");
	}
}

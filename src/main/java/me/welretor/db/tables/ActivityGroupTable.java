/*
 * Defines the activity_group table schema and the content uris that address its rows. Each member
 * is static and depends only on the resources and base uri inherited from BaseDatabaseTable, so
 * the builders and createTable/dropTable can be called in any order once that base class has
 * loaded.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;

/**
 * Activity feed groups. grouping_id is '0' for the global feed, otherwise the id of the user,
 * item or hashtag whose feed the group belongs to. "data" holds the group as JSON.
 */
public class ActivityGroupTable extends BaseDatabaseTable {

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("activity_group").build();
	public static final String CONTENT_TYPE = resources.getString(R.string.provider_activity_groups_mimeType_dir);
	public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_activity_groups_mimeType_item);

	public static final String GLOBAL_GROUPING_ID = "0";

	public interface ActivityGroupColumns {
		String ACTIVITY_GROUP_ID = "activity_group_id";
		String GROUPING_ID = "grouping_id";
		String UPDATED = "updated";
		String DATA = "data";
	}

	public static Uri buildbyActivityGroupId(String activityGroupId) {
		return CONTENT_URI.buildUpon().appendPath(activityGroupId).build();
	}

	/**
	 * Gives activity_group/user/<groupingId>; the "user" segment is fixed whatever kind of id the
	 * grouping id is.
	 */
	public static Uri buildActivitiesByActivityGroupingIdUri(String groupingId) {
		return CONTENT_URI.buildUpon().appendPath("user").appendPath(groupingId).build();
	}

	public static void createTable(SQLiteDatabase db) {
		// The pair (activity_group_id, grouping_id) is the key, so one group can be stored once
		// per feed, and writing it again to the same feed replaces the old row. A row inserted
		// without grouping_id lands in the global feed.
		db.execSQL("CREATE TABLE activity_group ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ ActivityGroupColumns.ACTIVITY_GROUP_ID + " TEXT NOT NULL,"
				+ ActivityGroupColumns.GROUPING_ID + " TEXT DEFAULT '" + GLOBAL_GROUPING_ID + "',"
				+ ActivityGroupColumns.UPDATED + " INTEGER,"
				+ ActivityGroupColumns.DATA + " TEXT,"
				+ "UNIQUE (" + ActivityGroupColumns.ACTIVITY_GROUP_ID + ", " + ActivityGroupColumns.GROUPING_ID + ") ON CONFLICT REPLACE)");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS activity_group");
	}
}

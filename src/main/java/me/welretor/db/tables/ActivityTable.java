/*
 * Defines the activity table schema and the content uris for single entries and for the entries of
 * one group. Each member is static, using only the resources and base uri from BaseDatabaseTable.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;

/**
 * Activity feed entries. "type" stores an ActivityType ordinal; "data" holds the entry as JSON.
 */
public class ActivityTable extends BaseDatabaseTable {

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("activity").build();
	public static final String CONTENT_TYPE = resources.getString(R.string.provider_activities_mimeType_dir);
	public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_activities_mimeType_item);

	public interface ActivityColumns {
		String ACTIVITY_ID = "activity_id";
		String ACTIVITY_GROUP_ID = "activity_group_id";
		String SOURCE_USER_ID = "source_user_id";
		String TYPE = "type";
		String CREATED = "created";
		String DATA = "data";
	}

	public static Uri buildbyActivityId(String activityId) {
		return CONTENT_URI.buildUpon().appendPath(activityId).build();
	}

	/**
	 * Gives activity/activity_group/<groupId>, a fixed segment followed by the group id.
	 * buildbyActivityId, by contrast, puts the entry id directly after activity/.
	 */
	public static Uri buildbyActivityGroupId(String activityGroupId) {
		return CONTENT_URI.buildUpon().appendPath("activity_group").appendPath(activityGroupId).build();
	}

	public static void createTable(SQLiteDatabase db) {
		// The key is activity_id alone, so an entry written again replaces the earlier row and
		// gets a new _id, even if its activity_group_id changed. activity_group_id is a plain
		// nullable text column with no link enforced to activity_group.
		db.execSQL("CREATE TABLE activity ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ ActivityColumns.ACTIVITY_ID + " TEXT NOT NULL,"
				+ ActivityColumns.ACTIVITY_GROUP_ID + " TEXT,"
				+ ActivityColumns.SOURCE_USER_ID + " TEXT,"
				+ ActivityColumns.TYPE + " INTEGER,"
				+ ActivityColumns.CREATED + " INTEGER,"
				+ ActivityColumns.DATA + " TEXT,"
				+ "UNIQUE (" + ActivityColumns.ACTIVITY_ID + ") ON CONFLICT REPLACE)");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS activity");
	}
}

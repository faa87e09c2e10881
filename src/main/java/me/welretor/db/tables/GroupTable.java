/*
 * Defines the group_app table and the uris for one group and for a user's interests. Each member
 * is static and uses the constants inherited from BaseDatabaseTable.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;

/**
 * User groups (interests). Ids are numbers: 0 is "Your Matches" and 1 is "All", which the
 * queries leave out as hard-coded groups.
 */
public class GroupTable extends BaseDatabaseTable {

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("group").build();
	public static final String CONTENT_TYPE = resources.getString(R.string.provider_groups_mimeType_dir);
	public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_groups_mimeType_item);

	public interface GroupColumns {
		String GROUP_ID = "group_id";
		String GROUP_NAME = "group_name";
	}

	public static Uri buildGroupByIdURI(String groupId) {
		return CONTENT_URI.buildUpon().appendPath(groupId).build();
	}

	/**
	 * Gives group/user/<userId>, the groups listed as that user's interests.
	 */
	public static Uri buildUserInterests(String userId) {
		return CONTENT_URI.buildUpon().appendPath("user").appendPath(userId).build();
	}

	public static void createTable(SQLiteDatabase db) {
		// The table is named group_app while the uri path is "group". group_id is an integer
		// column, so ids such as 0 and 1 are stored and compared as numbers. A group sent again
		// replaces its row.
		db.execSQL("CREATE TABLE group_app ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ GroupColumns.GROUP_ID + " INTEGER NOT NULL,"
				+ GroupColumns.GROUP_NAME + " TEXT,"
				+ "UNIQUE (" + GroupColumns.GROUP_ID + ") ON CONFLICT REPLACE)");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS group_app");
	}
}

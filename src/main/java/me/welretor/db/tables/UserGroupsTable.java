/*
 * Defines the SQLite table that pairs group ids with user ids, plus the provider URI and MIME
 * types it is served under. createTable and dropTable run raw DDL on a database the caller passes
 * in.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;

/**
 * Membership of users in groups.
 */
public class UserGroupsTable extends BaseDatabaseTable {

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("user_group").build();
	public static final String CONTENT_TYPE = resources.getString(R.string.provider_user_groups_mimeType_dir);
	public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_user_groups_mimeType_item);

	public interface UserGroupsColumns {
		String GROUP_ID = "group_id";
		String GROUP_USER_ID = "group_user_id";
	}

	public static void createTable(SQLiteDatabase db) {
		// With the UNIQUE pair and ON CONFLICT REPLACE, inserting an existing (group_id,
		// group_user_id) pair deletes the old row and inserts a new one with a fresh _id.
		// Duplicate memberships therefore never pile up.
		db.execSQL("CREATE TABLE user_group ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ UserGroupsColumns.GROUP_ID + " INTEGER,"
				+ UserGroupsColumns.GROUP_USER_ID + " TEXT,"
				+ "UNIQUE (" + UserGroupsColumns.GROUP_ID + ", " + UserGroupsColumns.GROUP_USER_ID + ") ON CONFLICT REPLACE)");
	}

	public static void dropTable(SQLiteDatabase db) {
		// IF EXISTS lets this run even when the table was never created.
		db.execSQL("DROP TABLE IF EXISTS user_group");
	}
}

package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;
import me.welretor.api.model.v2.UserAction;

/**
 * The current user's actions as the user dump reports them (likes, follows, ratings, favorites,
 * showups, survey answers). "type" stores a UserAction ordinal; mapping_id is the id the action
 * points at (item, user, check-in or question).
 */
public class UserSyncTable extends BaseDatabaseTable {

	/**
	 * Every path built by createDeleteUri starts from this URI.
	 */
	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("user_sync").build();
	public static final String CONTENT_TYPE = resources.getString(R.string.provider_user_sync_mimeType_dir);
	public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_user_sync_mimeType_item);

	public interface UserSyncColumns {
		String ACTION_ID = "action_id";
		String TYPE = "type";
		String MAPPING_ID = "mapping_id";
		String METADATA = "metadata";
	}

	/**
	 * user_sync/type/<ordinal>/mappingId/<id>: deletes the action of that type on that id.
	 */
	public static Uri createDeleteUri(UserAction type, String mappingId) {
		// The ordinal is stored in "type", so reordering UserAction changes what existing rows
		// mean. appendPath encodes mappingId, so ids containing "/" stay a single segment.
		// Example: ordinal 2 and id "abc" give user_sync/type/2/mappingId/abc.
		return CONTENT_URI.buildUpon().appendPath("type").appendPath(String.valueOf(type.ordinal()))
				.appendPath("mappingId").appendPath(mappingId).build();
	}

	/**
	 * One row per (type, mapping_id). A newer action of the same type on the same target replaces
	 * the older row and gets a new _id.
	 */
	public static void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE user_sync ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ UserSyncColumns.ACTION_ID + " TEXT,"
				+ UserSyncColumns.TYPE + " INTEGER,"
				+ UserSyncColumns.MAPPING_ID + " TEXT,"
				+ UserSyncColumns.METADATA + " TEXT,"
				+ "UNIQUE (" + UserSyncColumns.TYPE + ", " + UserSyncColumns.MAPPING_ID + ") ON CONFLICT REPLACE)");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS user_sync");
	}
}

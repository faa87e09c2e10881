/*
 * Defines the notifications table, its content uri, a count uri beneath it and its column names.
 * Rows are keyed by the server's notification_id, each row keeps its own hidden and read flags,
 * and createTable and dropTable own the schema.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;

/**
 * The current user's notifications; notification_source_id is the user who caused one.
 */
public class NotificationsTable extends BaseDatabaseTable {

	/**
	 * Every notification uri, COUNT_CONTENT_URI included, is built under notification/.
	 */
	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("notification").build();
	/**
	 * A child of CONTENT_URI, so a notify on the list also reaches count observers.
	 */
	public static final Uri COUNT_CONTENT_URI = CONTENT_URI.buildUpon().appendPath("count").build();
	public static final String CONTENT_TYPE = resources.getString(R.string.provider_notifications_mimeType_dir);
	public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_notifications_mimeType_item);

	public interface NotificationsColumns {
		String NOTIFICATION_ID = "notification_id";
		String NOTIFICATION_SOURCE_ID = "notification_source_id";
		String NOTIFICATION_TYPE = "notification_type";
		String NOTIFICATION_MESSAGE = "notification_message";
		String NOTIFICATION_ROUTE = "notification_route";
		String NOTIFICATION_TARGET_ID = "notification_target_id";
		String NOTIFICATION_UPDATED = "notification_updated";
		String NOTIFICATION_IS_HIDDEN = "notification_is_hidden";
		String NOTIFICATION_IS_READ = "notification_is_read";
		String NOTIFICATION_DATA = "notification_data";
	}

	/**
	 * A notification that arrives again with the same notification_id replaces the stored row.
	 * SQLite's REPLACE inserts a fresh row, so the hidden and read flags go back to 0 unless the
	 * new values carry them. A new row therefore starts visible and unread.
	 */
	public static void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE notifications ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ NotificationsColumns.NOTIFICATION_ID + " TEXT NOT NULL,"
				+ NotificationsColumns.NOTIFICATION_SOURCE_ID + " TEXT,"
				+ NotificationsColumns.NOTIFICATION_TYPE + " TEXT,"
				+ NotificationsColumns.NOTIFICATION_MESSAGE + " TEXT,"
				+ NotificationsColumns.NOTIFICATION_ROUTE + " TEXT,"
				+ NotificationsColumns.NOTIFICATION_TARGET_ID + " TEXT,"
				+ NotificationsColumns.NOTIFICATION_UPDATED + " INTEGER,"
				+ NotificationsColumns.NOTIFICATION_IS_HIDDEN + " INTEGER DEFAULT 0,"
				+ NotificationsColumns.NOTIFICATION_IS_READ + " INTEGER DEFAULT 0,"
				+ NotificationsColumns.NOTIFICATION_DATA + " TEXT,"
				+ "UNIQUE (" + NotificationsColumns.NOTIFICATION_ID + ") ON CONFLICT REPLACE)");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS notifications");
	}
}

/*
 * Defines the beacon_messages table and two ways to address it. One uri finds messages by a
 * beacon's major/minor pair through query parameters. The other addresses one message by id as a
 * path segment. Each member is static and uses the base class constants.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;

/**
 * Messages shown when the device comes near a beacon with the given major/minor ids.
 */
public class BeaconMessagesTable extends BaseDatabaseTable {

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("beacon_messages").build();
	public static final String CONTENT_TYPE = resources.getString(R.string.provider_beacon_messages_mimeType_dir);
	public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_beacon_messages_mimeType_item);

	/**
	 * These keys are the query parameter names the major/minor uri carries, so whatever reads that
	 * uri must look them up under the same names.
	 */
	public static final String MAJOR_ID_PARAM = "beaconMessageMajorId";
	public static final String MINOR_ID_PARAM = "beaconMessageMinorId";

	public interface BeaconMessagesColumns {
		String BEACON_MESSAGE_ID = "beacon_message_id";
		String BEACON_ID = "beacon_id";
		String MAJOR_ID = "major_id";
		String MINOR_ID = "minor_id";
		String TITLE = "title";
		String BODY = "body";
		String ACTION_BUTTON_LINK = "action_button_link";
		String TYPE = "type";
		String SECONDS_TO_TRIGGER = "seconds_to_trigger";
	}

	/**
	 * For majorId 5 and minorId 12 this gives
	 * beacon_messages?beaconMessageMajorId=5&beaconMessageMinorId=12. The path stays at the
	 * collection and the pair travels only in the query.
	 */
	public static Uri buildMesssageForMajorAndMinorIdsUri(int majorId, int minorId) {
		return CONTENT_URI.buildUpon().appendQueryParameter(MAJOR_ID_PARAM, String.valueOf(majorId))
				.appendQueryParameter(MINOR_ID_PARAM, String.valueOf(minorId)).build();
	}

	/**
	 * Gives beacon_messages/<beaconMessageId>.
	 */
	public static Uri buildMessageForIdUri(String beaconMessageId) {
		return CONTENT_URI.buildUpon().appendPath(beaconMessageId).build();
	}

	public static void createTable(SQLiteDatabase db) {
		// seconds_to_trigger becomes 0 when an insert leaves it out. major_id and minor_id are
		// integers, matching the int arguments of the major/minor uri builder. The message id is
		// the key, so a message sent again replaces its row.
		db.execSQL("CREATE TABLE beacon_messages ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ BeaconMessagesColumns.BEACON_MESSAGE_ID + " TEXT NOT NULL,"
				+ BeaconMessagesColumns.BEACON_ID + " TEXT,"
				+ BeaconMessagesColumns.MAJOR_ID + " INTEGER,"
				+ BeaconMessagesColumns.MINOR_ID + " INTEGER,"
				+ BeaconMessagesColumns.TITLE + " TEXT,"
				+ BeaconMessagesColumns.BODY + " TEXT,"
				+ BeaconMessagesColumns.ACTION_BUTTON_LINK + " TEXT,"
				+ BeaconMessagesColumns.TYPE + " TEXT,"
				+ BeaconMessagesColumns.SECONDS_TO_TRIGGER + " INTEGER DEFAULT 0,"
				+ "UNIQUE (" + BeaconMessagesColumns.BEACON_MESSAGE_ID + ") ON CONFLICT REPLACE)");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS beacon_messages");
	}
}

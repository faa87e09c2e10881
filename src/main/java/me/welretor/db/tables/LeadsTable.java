/*
 * Defines the lead table with its content uris and column names. A lead is reached through
 * lead/temp/<tempId> from capture on, and through lead/<leadId> once it carries a server id. The
 * sync columns record each lead's sync state and retry count.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;

/**
 * Captured leads. lead_id is the server id (NULL until synced), lead_temp_id the local id given
 * at capture; lead_user_id points at the scanned user's row in user. The table survives an
 * event wipe, so its CREATE must tolerate an existing table.
 */
public class LeadsTable extends BaseDatabaseTable {

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("lead").build();
	public static final String CONTENT_TYPE = resources.getString(R.string.provider_leads_mimeType_dir);
	public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_leads_mimeType_item);

	public interface LeadsColumns {
		String LEAD_ID = "lead_id";
		String LEAD_TEMP_ID = "lead_temp_id";
		String LEAD_CAPTURER_ID = "lead_capturer_id";
		String LEAD_USER_ID = "lead_user_id";
		String LEAD_SCANNED_DATA = "lead_scanned_data";
		String LEAD_NOTES = "lead_notes";
		String LEAD_SCANNED_AT = "lead_scanned_at";
		String LEAD_CREATED = "lead_created";
		String LEAD_SYNCED = "lead_synced";
		String LEAD_IS_SYNCING = "lead_is_syncing";
		String LEAD_TRY_NEXT_TIME = "lead_try_next_time";
		String LEAD_RETRIES = "lead_retries";
	}

	public static Uri buildLeadForId(String leadId) {
		// String.valueOf turns a null id into the text "null", so the uri becomes lead/null rather
		// than failing.
		return CONTENT_URI.buildUpon().appendPath(String.valueOf(leadId)).build();
	}

	/**
	 * The "temp" segment keeps this form apart from lead/<leadId>, which has only one segment
	 * after "lead".
	 */
	public static Uri buildLeadFortempId(String tempId) {
		return CONTENT_URI.buildUpon().appendPath("temp").appendPath(String.valueOf(tempId)).build();
	}

	/**
	 * IF NOT EXISTS leaves an existing table and its rows untouched, so a changed column list here
	 * reaches only newly created tables. The four sync columns start at 0, so a fresh lead counts
	 * as unsynced with no retries. SQLite treats NULLs as distinct, so any number of leads without
	 * a lead_id can coexist, while a second row with a known lead_id replaces the first.
	 */
	public static void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS lead ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ LeadsColumns.LEAD_ID + " TEXT,"
				+ LeadsColumns.LEAD_TEMP_ID + " TEXT NOT NULL,"
				+ LeadsColumns.LEAD_CAPTURER_ID + " TEXT,"
				+ LeadsColumns.LEAD_USER_ID + " TEXT,"
				+ LeadsColumns.LEAD_SCANNED_DATA + " TEXT,"
				+ LeadsColumns.LEAD_NOTES + " TEXT,"
				+ LeadsColumns.LEAD_SCANNED_AT + " INTEGER,"
				+ LeadsColumns.LEAD_CREATED + " INTEGER,"
				+ LeadsColumns.LEAD_SYNCED + " INTEGER DEFAULT 0,"
				+ LeadsColumns.LEAD_IS_SYNCING + " INTEGER DEFAULT 0,"
				+ LeadsColumns.LEAD_TRY_NEXT_TIME + " INTEGER DEFAULT 0,"
				+ LeadsColumns.LEAD_RETRIES + " INTEGER DEFAULT 0,"
				+ "UNIQUE (" + LeadsColumns.LEAD_ID + ") ON CONFLICT REPLACE)");
	}

	/**
	 * Unlike createTable, this removes the captured leads as well.
	 */
	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS lead");
	}
}

/*
 * Defines the poll table, the uris that reach it and the SQL that reads it. A poll is fetched by
 * its own id, with the other polls of one item, or among the global polls. Each of the three query
 * builders takes a column list chosen by the caller and serves one of these cases.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;

/**
 * Polls, global (item_id NULL) or of an item. poll_options and poll_response_options hold JSON;
 * the dates are epoch milliseconds.
 */
public class PollTable extends BaseDatabaseTable {

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("poll").build();
	/**
	 * A fixed uri for the polls that belong to no item, the case createGlobalPollQuery selects.
	 */
	public static final Uri GLOBAL_POLL_URI = CONTENT_URI.buildUpon().appendPath("global").build();
	public static final String CONTENT_TYPE = resources.getString(R.string.provider_polls_mimeType_dir);
	public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_polls_mimeType_item);

	public interface PollColumns {
		String POLL_ID = "poll_id";
		String ITEM_ID = "item_id";
		String POLL_NAME = "poll_name";
		String POLL_START_DATE = "poll_start_date";
		String POLL_END_DATE = "poll_end_date";
		String POLL_OPTIONS = "poll_options";
		String POLL_RESPONSE_OPTIONS = "poll_response_options";
		String POLL_POINTS = "poll_points";
		String POLL_USER_RESPONSE = "poll_user_response";
		String POLL_RESPONSE_COUNT = "poll_response_count";
	}

	public static Uri buildPollForId(String pollId) {
		return CONTENT_URI.buildUpon().appendPath(pollId).build();
	}

	/**
	 * poll/item/<itemId> is told apart from poll/<pollId> by its extra segment.
	 */
	public static Uri buildPollForItemIdUri(String itemId) {
		return CONTENT_URI.buildUpon().appendPath("item").appendPath(itemId).build();
	}

	/**
	 * One "?" bound to the poll id.
	 */
	public static String createPollByIdQuery(String columns) {
		// columns is pasted in as written, so it must be a valid select list over poll, for
		// example "*" or "poll.poll_id, poll.poll_name".
		return "SELECT DISTINCT " + columns + " FROM poll WHERE poll." + PollColumns.POLL_ID + " = ?";
	}

	/**
	 * One "?" bound to the item id.
	 */
	public static String createPollByItemIdQuery(String columns) {
		// Newest start first. "= ?" never matches NULL, so global polls never appear here, and in
		// SQLite's DESC order polls without a start date come last.
		return "SELECT DISTINCT " + columns + " FROM poll WHERE poll." + PollColumns.ITEM_ID + " = ? ORDER BY poll."
				+ PollColumns.POLL_START_DATE + " DESC";
	}

	/**
	 * The polls that belong to no item.
	 */
	public static String createGlobalPollQuery(String columns) {
		// IS NULL is needed here because "item_id = NULL" matches no row in SQL.
		return "SELECT DISTINCT " + columns + " FROM poll WHERE poll." + PollColumns.ITEM_ID + " IS NULL ORDER BY poll."
				+ PollColumns.POLL_START_DATE + " DESC";
	}

	/**
	 * poll_response_count starts at 0 and poll_user_response stays NULL until it is set. A poll
	 * sent again with the same poll_id replaces the stored row.
	 */
	public static void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE poll ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ PollColumns.POLL_ID + " TEXT NOT NULL,"
				+ PollColumns.ITEM_ID + " TEXT,"
				+ PollColumns.POLL_NAME + " TEXT,"
				+ PollColumns.POLL_START_DATE + " INTEGER,"
				+ PollColumns.POLL_END_DATE + " INTEGER,"
				+ PollColumns.POLL_OPTIONS + " TEXT,"
				+ PollColumns.POLL_RESPONSE_OPTIONS + " TEXT,"
				+ PollColumns.POLL_POINTS + " INTEGER,"
				+ PollColumns.POLL_USER_RESPONSE + " TEXT,"
				+ PollColumns.POLL_RESPONSE_COUNT + " INTEGER DEFAULT 0,"
				+ "UNIQUE (" + PollColumns.POLL_ID + ") ON CONFLICT REPLACE)");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS poll");
	}
}

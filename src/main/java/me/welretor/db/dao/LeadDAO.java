package me.welretor.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import me.welretor.StateManager;

/**
 * Lead queries of DDProvider: each lead joined to one row of its scanned user (the complete row
 * when there is one).
 */
public class LeadDAO {

	/**
	 * The subquery picks a single user _id per lead, complete rows first, so a lead never appears
	 * twice for a user with two rows. LEFT OUTER keeps leads with no cached user; their user
	 * columns come back NULL.
	 */
	private static final String LEADS = "lead LEFT OUTER JOIN user ON user._id = "
			+ "(SELECT u._id FROM user u WHERE u.user_id = lead.lead_user_id ORDER BY u.is_complete DESC LIMIT 1)";

	/**
	 * lead/<leadId>: the lead with that server id.
	 */
	protected Cursor getLeadForId(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		String sql = "SELECT DISTINCT " + DAOUtils.getColumsfromProj(projection) + " FROM " + LEADS + " WHERE lead.lead_id = ?"
				+ DAOUtils.orderBy(sortOrder);
		return db.rawQuery(sql, new String[] { uri.getLastPathSegment() });
	}

	/**
	 * lead/temp/<tempId>: the lead with that local id.
	 */
	protected Cursor getLeadForTempId(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		String sql = "SELECT DISTINCT " + DAOUtils.getColumsfromProj(projection) + " FROM " + LEADS + " WHERE lead.lead_temp_id = ?"
				+ DAOUtils.orderBy(sortOrder);
		return db.rawQuery(sql, new String[] { uri.getLastPathSegment() });
	}

	/**
	 * lead: the leads matching the caller's selection, which carries its own values (no bind
	 * arguments).
	 */
	protected Cursor getLeads(String[] projection, String sortOrder, String selection, SQLiteDatabase db) {
		// A null or blank selection drops the WHERE clause entirely. The selection text goes into
		// the SQL as given, so any values in it must be written out literally.
		String where = selection == null || selection.trim().length() == 0 ? "" : " WHERE " + selection;
		String sql = "SELECT DISTINCT " + DAOUtils.getColumsfromProj(projection) + " FROM " + LEADS + where + DAOUtils.orderBy(sortOrder);
		return db.rawQuery(sql, null);
	}

	/**
	 * lead/all_expect_unsynced: every synced lead, plus the unsynced leads of the signed-in user
	 * (unsynced leads of an earlier user are left out).
	 */
	protected Cursor getLeadsExceptExUserUnsynced(Context context, String[] projection, String sortOrder, SQLiteDatabase db) {
		// A synced lead shows whoever captured it; an unsynced one shows only when the signed-in
		// user captured it. Without a caller sort order, the newest scans come first.
		String sql = "SELECT DISTINCT " + DAOUtils.getColumsfromProj(projection) + " FROM " + LEADS
				+ " WHERE lead.lead_synced = 1 OR lead.lead_capturer_id = ?"
				+ DAOUtils.orderBy(sortOrder == null ? "lead.lead_scanned_at DESC" : sortOrder);
		// The id is bound as text against lead_capturer_id.
		return db.rawQuery(sql, new String[] { String.valueOf(StateManager.getUserId(context)) });
	}
}

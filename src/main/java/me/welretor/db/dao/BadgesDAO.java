package me.welretor.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Badge queries of DDProvider.
 */
public class BadgesDAO {

	protected Cursor getAllBadges(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, SQLiteDatabase db) {
		// The default sort is by name with the LOCALIZED collation, which follows the device
		// locale.
		return db.query("badges", projection, selection, selectionArgs, null, null, sortOrder == null ? "badges.name COLLATE LOCALIZED" : sortOrder);
	}

	/**
	 * badge/<badgeId>.
	 */
	protected Cursor getBadgeById(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, SQLiteDatabase db) {
		// The caller's selection and arguments are ignored. Only the id from the uri filters.
		return db.query("badges", projection, "badges.badge_id = ?", new String[] { uri.getLastPathSegment() }, null, null, sortOrder);
	}
}

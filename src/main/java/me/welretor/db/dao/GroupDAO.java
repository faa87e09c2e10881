/*
 * Runs raw SQL against group_app and returns distinct rows, with columns built from the projection
 * by DAOUtils and the caller's sortOrder appended unbound. The queries differ only in their
 * filters: group_id > 1 drops ids 0 and 1, group_id != 0 drops only 0, and getUserInterests joins
 * user_group to keep the groups of the user named by the URI's last segment.
 */
package me.welretor.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class GroupDAO {

	protected Cursor getGroupsNotHardCoded(String[] projection, String sortOrder, SQLiteDatabase db) {
		String columns = DAOUtils.getColumsfromProj(projection);
		// Excludes group ids 0 and 1, along with any lower ids.
		String select = "group_app.group_id > 1";

		String query = "SELECT distinct " + columns + " FROM group_app WHERE " + select + " order by " + sortOrder;
		return db.rawQuery(query, null);
	}

	protected Cursor getGroups(String[] projection, String sortOrder, SQLiteDatabase db) {
		String columns = DAOUtils.getColumsfromProj(projection);
		String query = "SELECT distinct " + columns + " FROM group_app order by " + sortOrder;
		return db.rawQuery(query, null);
	}

	protected Cursor getGroupsNOYourMatches(String[] projection, String sortOrder, SQLiteDatabase db) {
		String columns = DAOUtils.getColumsfromProj(projection);
		// Excludes only group id 0, so unlike the query above, group 1 is kept.
		String select = "group_id != 0 ";
		String query = "Select distinct " + columns + " from group_app where " + select + " order by " + sortOrder;
		return db.rawQuery(query, null);
	}

	public Cursor getUserInterests(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		String userId = uri.getLastPathSegment();
		String columns = DAOUtils.getColumsfromProj(projection);
		// Filtering on a user_group column discards the group rows that have no match, so this
		// LEFT OUTER JOIN acts like an inner join.
		String select = "user_group.group_user_id = ? AND group_app.group_id > 1";
		String table = "group_app LEFT OUTER JOIN user_group ON group_app.group_id = user_group.group_id";
		String query = "SELECT distinct " + columns + " FROM " + table + " where " + select + " order by " + sortOrder;
		return db.rawQuery(query, new String[] { userId });
	}

}

package me.welretor.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Follower and following lists: a connection row means following_user_id follows
 * connection_user_id. Only the complete user rows are listed.
 */
public class ConnectionDAO {

	private final SQLiteDatabase mDb;

	ConnectionDAO(SQLiteDatabase db) {
		mDb = db;
	}

	/**
	 * user/following/<userId>: the users that userId follows.
	 */
	protected Cursor getUserFollowing(Uri uri, String[] projection, String sortOrder) {
		// DISTINCT collapses repeated user rows from the join. Projection and sort order go into
		// the SQL as text.
		String sql = "SELECT DISTINCT " + DAOUtils.getColumsfromProj(projection) + " FROM " + DDProvider.Joins.USER_JOINS_CONNECIONS_FOLLOWING
				+ " WHERE connection.following_user_id = ? AND user.is_complete = 1" + DAOUtils.orderBy(sortOrder);
		// The last uri segment is the user id, bound as an argument.
		return mDb.rawQuery(sql, new String[] { uri.getLastPathSegment() });
	}

	/**
	 * user/followed_by/<userId>: the users that follow userId.
	 */
	protected Cursor getUserFollowedBy(Uri uri, String[] projection, String sortOrder) {
		String sql = "SELECT DISTINCT " + DAOUtils.getColumsfromProj(projection) + " FROM " + DDProvider.Joins.USER_JOINS_CONNECIONS_FOLLOWED_BY
				+ " WHERE connection.connection_user_id = ? AND user.is_complete = 1" + DAOUtils.orderBy(sortOrder);
		// Same as getUserFollowedBy's counterpart, with the user id matched against
		// connection_user_id.
		return mDb.rawQuery(sql, new String[] { uri.getLastPathSegment() });
	}
}

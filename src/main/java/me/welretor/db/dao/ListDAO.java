package me.welretor.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * List queries of DDProvider.
 */
public class ListDAO {

	/**
	 * Every query of this DAO runs on this database. Cursors read from it need it open.
	 */
	private final SQLiteDatabase mDb;

	ListDAO(SQLiteDatabase db) {
		mDb = db;
	}

	/**
	 * list/subject/<subjectId>: the lists under a subject.
	 */
	protected Cursor getListBySubjectId(Uri uri, String[] projection, String sortOrder) {
		String sql = "SELECT DISTINCT " + DAOUtils.getColumsfromProj(projection) + " FROM list WHERE list.subject_id = ?"
				+ DAOUtils.orderBy(sortOrder);
		return mDb.rawQuery(sql, new String[] { uri.getLastPathSegment() });
	}

	/**
	 * list/listtype/<listId>: the list's type and sort order in columns "list_type" and "sort".
	 */
	protected Cursor getListType(Uri uri) {
		// The projection and sort are fixed, because callers read exactly these two columns.
		String sql = "SELECT list.list_type, list.sort FROM list WHERE list.list_id = ?";
		return mDb.rawQuery(sql, new String[] { uri.getLastPathSegment() });
	}
}

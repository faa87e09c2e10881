package me.welretor.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Rating queries of DDProvider: ratings joined to their author and item. A user may have a
 * complete and an incomplete row; the author is taken from the complete one when it exists.
 */
public class ItemRatingsDAO {

	/**
	 * Keeps, per rating, only the joined user row whose is_complete equals the highest value
	 * stored for that user, so a user with both a complete and an incomplete row yields one author
	 * row. Rows whose joined user_id is NULL pass unfiltered.
	 */
	private static final String AUTHOR_ROW = "(user.user_id IS NULL OR user.is_complete = (SELECT MAX(u.is_complete) FROM user u WHERE u.user_id = item_ratings.user_id))";

	protected Cursor getItemRatings(String[] projection, String sortOrder, SQLiteDatabase db) {
		String sql = "SELECT DISTINCT " + DAOUtils.getColumsfromProj(projection) + " FROM " + DDProvider.Joins.ITEM_RATINGS_JOIN_USER_JOIN_BUSINESS
				+ " WHERE " + AUTHOR_ROW + DAOUtils.orderBy(sortOrder);
		return db.rawQuery(sql, null);
	}

	/**
	 * item_ratings/item/<itemId>, narrowed by the caller's selection, whose args follow the item id.
	 */
	protected Cursor getItemRatingsForItem(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, SQLiteDatabase db) {
		String sql = "SELECT DISTINCT " + DAOUtils.getColumsfromProj(projection) + " FROM " + DDProvider.Joins.ITEM_RATINGS_JOIN_USER_JOIN_BUSINESS
				+ " WHERE item_ratings.item_id = ? AND " + AUTHOR_ROW + (selection == null ? "" : " AND (" + selection + ")") + DAOUtils.orderBy(sortOrder);
		// The item id binds to the first ?, so the caller's selectionArgs must match the
		// placeholders inside selection, in order. A null selectionArgs leaves just the item id.
		return db.rawQuery(sql, ArrayUtils.addAll(new String[] { uri.getLastPathSegment() }, selectionArgs));
	}
}

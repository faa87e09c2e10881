/*
 * Defines the item_ratings table, the uris that reach it and its column names. A rating is reached
 * on its own by its rating id, or with the other ratings of an item through
 * item_ratings/item/<itemId>. The extra segment is what separates the item form from the single
 * rating form.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;

/**
 * Ratings of items. The column order (comments 1, updated 2, is_disabled 3, item_id 4, rating 5,
 * rating_id 6, user_id 7) is the order ItemRating(Cursor) reads through IItemRatingsQuery.
 */
public class ItemRatingsTable extends BaseDatabaseTable {

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("item_ratings").build();
	public static final String CONTENT_TYPE = resources.getString(R.string.provider_item_ratings_mimeType_dir);
	public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_item_ratings_mimeType_item);

	public interface ItemRatingsColumns {
		String COMMENTS = "comments";
		String UPDATED = "updated";
		String IS_DISABLED = "is_disabled";
		String ITEM_ID = "item_id";
		String RATING = "rating";
		String RATING_ID = "rating_id";
		String USER_ID = "user_id";
	}

	public static Uri buildRatingsForItemUri(String itemId) {
		return CONTENT_URI.buildUpon().appendPath("item").appendPath(itemId).build();
	}

	public static Uri buildRatingUri(String ratingId) {
		return CONTENT_URI.buildUpon().appendPath(ratingId).build();
	}

	/**
	 * Rows with the same rating_id replace each other. rating_id may be NULL, and SQLite counts
	 * NULLs as distinct, so rows without it never replace one another. is_disabled is 0 when an
	 * insert leaves it out.
	 */
	public static void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE item_ratings ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ ItemRatingsColumns.COMMENTS + " TEXT,"
				+ ItemRatingsColumns.UPDATED + " INTEGER,"
				+ ItemRatingsColumns.IS_DISABLED + " INTEGER DEFAULT 0,"
				+ ItemRatingsColumns.ITEM_ID + " TEXT,"
				+ ItemRatingsColumns.RATING + " INTEGER,"
				+ ItemRatingsColumns.RATING_ID + " TEXT,"
				+ ItemRatingsColumns.USER_ID + " TEXT,"
				+ "UNIQUE (" + ItemRatingsColumns.RATING_ID + ") ON CONFLICT REPLACE)");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS item_ratings");
	}
}

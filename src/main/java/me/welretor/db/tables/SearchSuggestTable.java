package me.welretor.db.tables;

import android.app.SearchManager;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Search suggestions in the platform's suggestion columns. The provider serves none
 * (search_suggest_query returns null), so the table stays empty.
 */
public class SearchSuggestTable extends BaseDatabaseTable {

	public static void createTable(SQLiteDatabase db) {
		// The column names come from SearchManager, so a cursor over this table has the platform's
		// suggestion columns without aliases. There is no unique key.
		db.execSQL("CREATE TABLE search_suggest ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ SearchManager.SUGGEST_COLUMN_TEXT_1 + " TEXT,"
				+ SearchManager.SUGGEST_COLUMN_INTENT_DATA + " TEXT)");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS search_suggest");
	}
}

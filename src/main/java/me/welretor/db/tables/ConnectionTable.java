package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Follow links: a row means following_user_id follows connection_user_id. Rows are written and
 * read through the user/followed_by/<id> and user/following/<id> uris of UserTable.
 */
public class ConnectionTable extends BaseDatabaseTable {

	public interface ConnectionColumns {
		String FOLLOWING_USER_ID = "following_user_id";
		String CONNECTION_USER_ID = "connection_user_id";
	}

	public static void createTable(SQLiteDatabase db) {
		// The pair is unique, so recording the same follow twice leaves one row. The reverse
		// follow is a separate row.
		db.execSQL("CREATE TABLE connection ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ ConnectionColumns.FOLLOWING_USER_ID + " TEXT,"
				+ ConnectionColumns.CONNECTION_USER_ID + " TEXT,"
				+ "UNIQUE (" + ConnectionColumns.FOLLOWING_USER_ID + ", " + ConnectionColumns.CONNECTION_USER_ID + ") ON CONFLICT REPLACE)");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS connection");
	}
}

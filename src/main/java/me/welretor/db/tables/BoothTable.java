/*
 * Defines the booth table schema and the uris for all booths, one booth and the booths of one
 * level. Each member is static and uses the constants inherited from BaseDatabaseTable.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;

/**
 * Booths on the floor-plan levels; booth_name matches items.booth_identifier. The position and
 * size are on the 0..1000 booth scale. "left" and "top" are quoted because LEFT is a keyword.
 */
public class BoothTable extends BaseDatabaseTable {

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("booth").build();
	/**
	 * Gives booth/all. The segment "all" sits where buildBoothById puts a booth id, so the two uri
	 * shapes can only be told apart because booth ids are numeric.
	 */
	public static final Uri ALL_BOOTHS_URI = CONTENT_URI.buildUpon().appendPath("all").build();
	public static final String CONTENT_TYPE = resources.getString(R.string.provider_booths_mimeType_dir);
	public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_booths_mimeType_item);

	public interface BoothColumns {
		String ID = "id";
		String BOOTH_NAME = "booth_name";
		String LEVEL_ID = "level_id";
		String LEFT = "left";
		String TOP = "top";
		String WIDTH = "width";
		String HEIGHT = "height";
	}

	/**
	 * booth/<numeric id>: the insert uri of one booth.
	 */
	public static Uri buildBoothById(String boothId) {
		return CONTENT_URI.buildUpon().appendPath(boothId).build();
	}

	/**
	 * Gives booth/level/<levelId>, the booths drawn on one floor-plan level.
	 */
	public static Uri buildBoothsForLevelUri(String levelId) {
		return CONTENT_URI.buildUpon().appendPath("level").appendPath(levelId).build();
	}

	public static void createTable(SQLiteDatabase db) {
		// The text column "id" holds the booth's own id and is separate from the autoincrement
		// _id. It is the key, so a booth written again replaces its row. Only left and top are
		// quoted here, and the positions and sizes are stored as REAL.
		db.execSQL("CREATE TABLE booth ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ BoothColumns.ID + " TEXT NOT NULL,"
				+ BoothColumns.BOOTH_NAME + " TEXT,"
				+ BoothColumns.LEVEL_ID + " TEXT,"
				+ "\"" + BoothColumns.LEFT + "\" REAL,"
				+ "\"" + BoothColumns.TOP + "\" REAL,"
				+ BoothColumns.WIDTH + " REAL,"
				+ BoothColumns.HEIGHT + " REAL,"
				+ "UNIQUE (" + BoothColumns.ID + ") ON CONFLICT REPLACE)");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS booth");
	}
}

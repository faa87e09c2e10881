/*
 * Defines the item_relationship table, which stores a directed, typed link from a source item to a
 * target item, plus the uris that reach it. A link is addressed by its own id, by its source item,
 * or by its target item. The target form takes an optional type filter, passed as the TYPE query
 * parameter.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;

/**
 * Typed links between items (session to speaker, session to exhibitor, exhibitor to speaker).
 */
public class ItemRelationshipTable extends BaseDatabaseTable {

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("item_relationship").build();
	public static final String CONTENT_TYPE = resources.getString(R.string.provider_item_relationships_mimeType_dir);
	public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_item_relationships_mimeType_item);

	/**
	 * Key of the query parameter on the target uri. It is the literal "TYPE", not a column name.
	 */
	public static final String TYPE = "TYPE";

	public interface ItemRelationshipColumns {
		String ITEM_RELATIONSHIP_ID = "item_relationship_id";
		String SOURCE_ITEM_ID = "source_item_id";
		String TARGET_ITEM_ID = "target_item_id";
		String ITEM_RELATIONSHIP_TYPE = "item_relationship_type";
	}

	public static Uri createByItemRelationshipID(String id) {
		return CONTENT_URI.buildUpon().appendPath(id).build();
	}

	/**
	 * item_relationship/source/<itemId>: the item's links joined to their target items.
	 */
	public static Uri createByItemRelationshipSource(String itemId) {
		return CONTENT_URI.buildUpon().appendPath("source").appendPath(itemId).build();
	}

	/**
	 * item_relationship/target/<itemId>[?TYPE=]: the links pointing at the item, joined to their
	 * source items.
	 */
	public static Uri createByItemRelationshipTarget(String itemId, String type) {
		Uri.Builder builder = CONTENT_URI.buildUpon().appendPath("target").appendPath(itemId);
		// With a null type no parameter is added, so item 42 gives item_relationship/target/42,
		// while type "speaker" gives item_relationship/target/42?TYPE=speaker.
		if (type != null) {
			builder.appendQueryParameter(TYPE, type);
		}
		return builder.build();
	}

	/**
	 * Links are unique by item_relationship_id, and a repeat replaces the row. Source, target and
	 * type are free text with no check that the items exist, so the same pair can be stored more
	 * than once under different ids.
	 */
	public static void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE item_relationship ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ ItemRelationshipColumns.ITEM_RELATIONSHIP_ID + " TEXT NOT NULL,"
				+ ItemRelationshipColumns.SOURCE_ITEM_ID + " TEXT,"
				+ ItemRelationshipColumns.TARGET_ITEM_ID + " TEXT,"
				+ ItemRelationshipColumns.ITEM_RELATIONSHIP_TYPE + " TEXT,"
				+ "UNIQUE (" + ItemRelationshipColumns.ITEM_RELATIONSHIP_ID + ") ON CONFLICT REPLACE)");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS item_relationship");
	}
}

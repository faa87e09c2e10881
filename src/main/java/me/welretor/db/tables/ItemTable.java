package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Date;
import java.util.List;

import me.welretor.R;

import org.apache.commons.lang3.StringUtils;

/**
 * Items are the event's sessions, speakers, exhibitors and other list entries. "id" is the
 * server id that the uris carry; list_id ties an item to its list.
 */
public class ItemTable extends BaseDatabaseTable {

	/**
	 * The uri path is "item" while the table is "items"; isItemUri tests the path, not the table
	 * name.
	 */
	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("item").build();
	public static final String CONTENT_TYPE = resources.getString(R.string.provider_items_mimeType_dir);
	public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_items_mimeType_item);

	/**
	 * Query parameters of the agenda uri: the start (inclusive) and end (exclusive) of the day, in
	 * epoch milliseconds.
	 */
	public static final String AGENDA_FROM = "from";
	public static final String AGENDA_TO = "to";

	public interface ItemColumns {
		String ID = "id";
		String LIST_ID = "list_id";
		String NAME = "name";
		String DESCRIPTION = "description";
		String IMAGE_URL = "image_url";
		String START_DATE = "start_date";
		String END_DATE = "end_date";
		String LOCATION = "location";
		String SUBTITLE = "subtitle";
		String BOOTH_IDENTIFIER = "booth_identifier";
		String WEBSITE = "website";
		String EMAIL = "email";
		String PHONE = "phone";
		String ADDRESS = "address";
		String LATITUDE = "latitude";
		String LONGITUDE = "longitude";
		String AVERAGE_RATING = "average_rating";
		String RATING_COUNT = "rating_count";
		String ALLOW_RATINGS = "allow_ratings";
		String LINKS = "links";
		String DISPLAY_ORDER = "display_order";
		String UPDATED = "updated";
		String HASHTAG = "hashtag";
		String METADATA = "metadata";
	}

	public static Uri buildItemUri(String id) {
		return CONTENT_URI.buildUpon().appendPath(id).build();
	}

	public static boolean isItemUri(Uri uri) {
		List<String> segments = uri.getPathSegments();
		// Any uri whose first segment is "item" counts, including the list, agenda, ids and
		// favorites forms; an empty path gives false.
		return !segments.isEmpty() && "item".equals(segments.get(0));
	}

	/**
	 * item/list/<listId>: the items of one list.
	 */
	public static Uri buildItemsForListUri(String listId) {
		return CONTENT_URI.buildUpon().appendPath("list").appendPath(listId).build();
	}

	/**
	 * item/list/<listId>/search/<text>: items of one list whose name matches the text.
	 */
	public static Uri buildItemsForListSearchUri(String listId, String text) {
		// The list id and the text are encoded as separate segments, so a "/" in the search text
		// stays inside its segment.
		return buildItemsForListUri(listId).buildUpon().appendPath("search").appendPath(text).build();
	}

	/**
	 * item/agenda/<listId>[?from=&to=]: the sessions of an agenda list, limited to the sessions
	 * starting in [from, to) when both are given, and to the items of the selected filters when
	 * any filter of the list is selected. Observers register on the bare uri.
	 */
	public static Uri buildAgendaUri(String listId, Date from, Date to) {
		Uri.Builder builder = CONTENT_URI.buildUpon().appendPath("agenda").appendPath(listId);
		// The range is added only when both dates are given; one date alone is dropped and the uri
		// names the whole agenda. Example: from 1,700,006,400,000 and to 1,700,092,800,000 span
		// 86,400,000 ms, one day.
		if (from != null && to != null) {
			builder.appendQueryParameter(AGENDA_FROM, String.valueOf(from.getTime()));
			builder.appendQueryParameter(AGENDA_TO, String.valueOf(to.getTime()));
		}
		return builder.build();
	}

	/**
	 * "agenda/days" and "agenda/filter" share the agenda prefix with buildAgendaUri; the segment
	 * after "agenda" tells them apart.
	 */
	public static Uri buildDaysInAgendaUri(String listId) {
		return CONTENT_URI.buildUpon().appendPath("agenda").appendPath("days").appendPath(listId).build();
	}

	public static Uri buildAgendaFilterStatusUri(String listId) {
		return CONTENT_URI.buildUpon().appendPath("agenda").appendPath("filter").appendPath(listId).build();
	}

	/**
	 * item/ids/a,b: the given items.
	 */
	public static Uri buildItemsForIdsUri(List<String> itemIds) {
		// Example: ["a", "b"] gives the segment "a,b". The comma is percent-encoded in the uri and
		// decoded again by getPathSegments.
		return CONTENT_URI.buildUpon().appendPath("ids").appendPath(StringUtils.join(itemIds, ",")).build();
	}

	/**
	 * item/listtype/<id>: the list type of the item's list, in column "list_type".
	 */
	public static Uri buildItemListTypeUri(String id) {
		return CONTENT_URI.buildUpon().appendPath("listtype").appendPath(id).build();
	}

	public static Uri buildGetItemByFilterUri(String filterId) {
		return CONTENT_URI.buildUpon().appendPath("filter").appendPath(filterId).build();
	}

	public static Uri buildGetItemByFilterSearchUri(String filterId, String text) {
		return buildGetItemByFilterUri(filterId).buildUpon().appendPath("search").appendPath(text).build();
	}

	/**
	 * item/favorites/item_timing: the current user's favourite items that have a start date (my
	 * agenda).
	 */
	public static Uri buildAllUserAgendaUri() {
		// Fixed segments with no id, because the current user is implied.
		return CONTENT_URI.buildUpon().appendPath("favorites").appendPath("item_timing").build();
	}

	public static void createTable(SQLiteDatabase db) {
		// id is the key: an insert with an existing id replaces the whole row, so the columns it
		// leaves out fall back to NULL or their default (allow_ratings 0). start_date and end_date
		// hold epoch milliseconds, the same unit as the agenda's from and to.
		db.execSQL("CREATE TABLE items ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ ItemColumns.ID + " TEXT NOT NULL,"
				+ ItemColumns.LIST_ID + " TEXT,"
				+ ItemColumns.NAME + " TEXT,"
				+ ItemColumns.DESCRIPTION + " TEXT,"
				+ ItemColumns.IMAGE_URL + " TEXT,"
				+ ItemColumns.START_DATE + " INTEGER,"
				+ ItemColumns.END_DATE + " INTEGER,"
				+ ItemColumns.LOCATION + " TEXT,"
				+ ItemColumns.SUBTITLE + " TEXT,"
				+ ItemColumns.BOOTH_IDENTIFIER + " TEXT,"
				+ ItemColumns.WEBSITE + " TEXT,"
				+ ItemColumns.EMAIL + " TEXT,"
				+ ItemColumns.PHONE + " TEXT,"
				+ ItemColumns.ADDRESS + " TEXT,"
				+ ItemColumns.LATITUDE + " REAL,"
				+ ItemColumns.LONGITUDE + " REAL,"
				+ ItemColumns.AVERAGE_RATING + " REAL,"
				+ ItemColumns.RATING_COUNT + " INTEGER,"
				+ ItemColumns.ALLOW_RATINGS + " INTEGER DEFAULT 0,"
				+ ItemColumns.LINKS + " TEXT,"
				+ ItemColumns.DISPLAY_ORDER + " INTEGER,"
				+ ItemColumns.UPDATED + " INTEGER,"
				+ ItemColumns.HASHTAG + " TEXT,"
				+ ItemColumns.METADATA + " TEXT,"
				+ "UNIQUE (" + ItemColumns.ID + ") ON CONFLICT REPLACE)");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS items");
	}
}

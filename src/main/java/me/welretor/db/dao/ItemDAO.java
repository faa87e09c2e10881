package me.welretor.db.dao;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.api.model.v2.BaseModel;
import me.welretor.api.model.v2.Item;
import me.welretor.api.model.v2.UserAction;
import me.welretor.db.tables.ItemTable;

/**
 * Item queries of DDProvider, and the cache of single items fetched from the server.
 */
public class ItemDAO extends BaseDao {

	/**
	 * LEFT OUTER JOIN keeps items with no matching list row. Their list columns are null.
	 */
	private static final String ITEMS = "items LEFT OUTER JOIN list ON items.list_id = list.list_id";
	private static final String AGENDA_SORT = "items.start_date ASC, items.end_date ASC, items.name COLLATE LOCALIZED";

	/**
	 * Items of the list that carry one of the list's selected filters; true for every item when
	 * no filter of the list is selected. Two "?" bound to the list id.
	 */
	private static final String SELECTED_FILTERS = "(NOT EXISTS (SELECT 1 FROM filter WHERE filter.list_id = ? AND filter.filter_is_group = 0 AND filter.filter_is_selected = 1)"
			+ " OR items.id IN (SELECT filter_reference.item_id FROM filter_reference INNER JOIN filter ON filter_reference.filter_id = filter.filter_id"
			+ " WHERE filter.list_id = ? AND filter.filter_is_group = 0 AND filter.filter_is_selected = 1))";

	@Override
	public String type() {
		return "Item";
	}

	/**
	 * Stores an item the server returned, replacing the stored copy.
	 */
	@Override
	public void cache(Context context, BaseModel data, Object... args) throws Exception {
		Item item = (Item) data;
		ContentResolver cr = context.getContentResolver();
		String authority = context.getResources().getString(R.string.provider_authority);
		ArrayList<ContentProviderOperation> batch = item.getContentProviderOperation();
		cr.applyBatch(authority, batch);
		// Sent after the batch so observers of this single item reload it.
		cr.notifyChange(ItemTable.buildItemUri(item.getId()), null);
	}

	/**
	 * item/listtype/<id>: the type of the item's list in column "list_type".
	 */
	protected Cursor getItemListType(Uri uri, SQLiteDatabase db) {
		// Gives list_type null when the item's list row is missing.
		String sql = "SELECT list.list_type FROM " + ITEMS + " WHERE items.id = ?";
		return db.rawQuery(sql, new String[] { uri.getLastPathSegment() });
	}

	protected Cursor getItemById(Uri uri, String[] projection, SQLiteDatabase db) {
		String sql = "SELECT DISTINCT " + DAOUtils.getColumsfromProj(projection) + " FROM " + ITEMS + " WHERE items.id = ?";
		return db.rawQuery(sql, new String[] { uri.getLastPathSegment() });
	}

	protected Cursor getCompleteItem(Uri uri, String[] projection, SQLiteDatabase db) {
		// Runs the same query as getItemById.
		return getItemById(uri, projection, db);
	}

	/**
	 * item/filter/<filterId>: the items that carry the filter.
	 */
	protected Cursor getItemsByFilterId(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		String sql = "SELECT DISTINCT " + DAOUtils.getColumsfromProj(projection) + " FROM " + ITEMS
				+ " INNER JOIN filter_reference ON items.id = filter_reference.item_id WHERE filter_reference.filter_id = ?"
				+ DAOUtils.orderBy(sortOrder);
		return db.rawQuery(sql, new String[] { uri.getLastPathSegment() });
	}

	/**
	 * item/filter/<filterId>/search/<text>.
	 */
	protected Cursor searchItemByFilterId(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		List<String> segments = uri.getPathSegments();
		String sql = "SELECT DISTINCT " + DAOUtils.getColumsfromProj(projection) + " FROM " + ITEMS
				+ " INNER JOIN filter_reference ON items.id = filter_reference.item_id WHERE filter_reference.filter_id = ?"
				+ " AND items.name LIKE ?" + DAOUtils.orderBy(sortOrder);
		// Segments: 2 is the filter id, 4 the text. The text is trimmed and wrapped, e.g. " ab "
		// gives "%ab%". A % or _ in it acts as a wildcard.
		return db.rawQuery(sql, new String[] { segments.get(2), "%" + segments.get(4).trim() + "%" });
	}

	/**
	 * item/list/<listId>.
	 */
	protected Cursor getItemByListId(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		String sql = "SELECT DISTINCT " + DAOUtils.getColumsfromProj(projection) + " FROM " + ITEMS + " WHERE items.list_id = ?"
				+ DAOUtils.orderBy(sortOrder);
		return db.rawQuery(sql, new String[] { uri.getLastPathSegment() });
	}

	/**
	 * item/list/<listId>/search/<text>: name, subtitle or description contains the text.
	 */
	protected Cursor searchBusiness(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		List<String> segments = uri.getPathSegments();
		// One pattern, bound three times for name, subtitle and description.
		String like = "%" + segments.get(4).trim() + "%";
		String sql = "SELECT DISTINCT " + DAOUtils.getColumsfromProj(projection) + " FROM " + ITEMS + " WHERE items.list_id = ?"
				+ " AND (items.name LIKE ? OR items.subtitle LIKE ? OR items.description LIKE ?)" + DAOUtils.orderBy(sortOrder);
		return db.rawQuery(sql, new String[] { segments.get(2), like, like, like });
	}

	/**
	 * item/agenda/<listId>[?from=&to=]: the list's sessions in time order, limited to the
	 * sessions starting in [from, to) and to the selected filters.
	 */
	protected Cursor getAgendaByTopicId(Uri uri, String[] projection, SQLiteDatabase db) {
		String listId = uri.getLastPathSegment();
		String from = uri.getQueryParameter(ItemTable.AGENDA_FROM);
		String to = uri.getQueryParameter(ItemTable.AGENDA_TO);
		List<String> args = new ArrayList<String>();
		args.add(listId);
		String sql = "SELECT DISTINCT " + DAOUtils.getColumsfromProj(projection) + " FROM " + ITEMS
				+ " WHERE items.list_id = ? AND items.start_date IS NOT NULL";
		// The range applies only when both bounds are given. One bound alone is ignored.
		if (from != null && to != null) {
			// Half-open: a session starting exactly at "to" is left out.
			sql += " AND items.start_date >= ? AND items.start_date < ?";
			args.add(from);
			args.add(to);
		}
		sql += " AND " + SELECTED_FILTERS + " ORDER BY " + AGENDA_SORT;
		// Arguments follow placeholder order: list id, then from and to if present, then the two
		// list ids of SELECTED_FILTERS.
		args.add(listId);
		args.add(listId);
		return db.rawQuery(sql, args.toArray(new String[args.size()]));
	}

	/**
	 * item/agenda/filter/<listId>: one row; the projection entries are "%d as name" patterns,
	 * filled with the number of the list's filters and the number of selected ones.
	 */
	protected Cursor getAgendaFilterStatus(Uri uri, String[] projection, SQLiteDatabase db) {
		String listId = uri.getLastPathSegment();
		// Only non-group filters are counted, as in SELECTED_FILTERS.
		int filters = count(db, "SELECT COUNT(*) FROM filter WHERE list_id = ? AND filter_is_group = 0", listId);
		int selected = count(db, "SELECT COUNT(*) FROM filter WHERE list_id = ? AND filter_is_group = 0 AND filter_is_selected = 1", listId);
		// Only the first two projection entries are used. For example "%d as total" with 4 filters
		// gives "4 as total".
		String sql = "SELECT " + String.format(projection[0], filters) + ", " + String.format(projection[1], selected);
		return db.rawQuery(sql, null);
	}

	/**
	 * item/favorites/item_timing: the user's favourite items that have a start date.
	 */
	protected Cursor getAllAgendaFavorites(String[] projection, String sortOrder, SQLiteDatabase db) {
		String sql = "SELECT DISTINCT " + DAOUtils.getColumsfromProj(projection) + " FROM " + ITEMS
				+ " WHERE items.start_date IS NOT NULL AND items.id IN (SELECT mapping_id FROM user_sync WHERE type = ?)"
				+ " ORDER BY " + (sortOrder == null ? AGENDA_SORT : sortOrder);
		// Matches the ordinal that UserContextCacheImpl writes as the row type.
		return db.rawQuery(sql, new String[] { String.valueOf(UserAction.FAVORITE.ordinal()) });
	}

	/**
	 * item/ids/a,b.
	 */
	protected Cursor getMultipleItemByIds(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		// "a,b" gives two ids and "?,?". An empty segment gives one empty id, which matches
		// nothing.
		String[] ids = uri.getLastPathSegment().split(",");
		String sql = "SELECT DISTINCT " + DAOUtils.getColumsfromProj(projection) + " FROM " + ITEMS + " WHERE items.id IN ("
				+ DAOUtils.makePlaceholders(ids.length) + ")" + DAOUtils.orderBy(sortOrder);
		return db.rawQuery(sql, ids);
	}

	/**
	 * item/agenda/ids/a,b: the given sessions in time order unless a sort order is given.
	 */
	protected Cursor getMultipleAgendaByIds(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		String[] ids = uri.getLastPathSegment().split(",");
		String sql = "SELECT DISTINCT " + DAOUtils.getColumsfromProj(projection) + " FROM " + ITEMS + " WHERE items.id IN ("
				+ DAOUtils.makePlaceholders(ids.length) + ") AND items.start_date IS NOT NULL ORDER BY "
				+ (sortOrder == null ? AGENDA_SORT : sortOrder);
		return db.rawQuery(sql, ids);
	}

	/**
	 * item/agenda/days/<listId>: column "Days", the start time of each session of the list (with
	 * the selected filters applied), earliest first.
	 */
	protected Cursor getAgendaDays(Uri uri, SQLiteDatabase db) {
		String listId = uri.getLastPathSegment();
		// Has no DISTINCT, so sessions sharing a start time give repeated Days rows.
		String sql = "SELECT items.start_date AS Days FROM items WHERE items.list_id = ? AND items.start_date IS NOT NULL AND "
				+ SELECTED_FILTERS + " ORDER BY items.start_date ASC";
		// Three list ids: one for items.list_id and two for SELECTED_FILTERS.
		return db.rawQuery(sql, new String[] { listId, listId, listId });
	}

	private int count(SQLiteDatabase db, String sql, String arg) {
		Cursor c = db.rawQuery(sql, new String[] { arg });
		try {
			// An empty result counts as 0.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}
}

/*
 * Reads and writes booth data. Each query method joins items to booth on items.booth_identifier =
 * booth.booth_name. It builds the column list from the projection with DAOUtils and appends the
 * caller's sortOrder unbound. It returns the raw cursor. cacheAll writes a booth list through
 * RemoteContentHandler in one batch, notifies the booth table URI, and then hands the list to
 * BaseModel.getAndStoreMaxDate under the key "booths/".
 */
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
import me.welretor.api.model.v2.Booth;
import me.welretor.cache.service.RemoteContentHandler;
import me.welretor.db.tables.BoothTable;

import org.apache.commons.lang3.StringUtils;

public class BoothDAO extends BaseDao {

	protected Cursor getBoothsByLevelId(Uri uri, String[] projection, String sortOrder, SQLiteDatabase mDb) {
		String levelId = uri.getLastPathSegment();
		String columns = DAOUtils.getColumsfromProj(projection);
		// Unlike the other list queries, this one does not require booth.id to be non-null.
		String query = "select distinct " + columns + " from items LEFT OUTER JOIN booth ON  items.booth_identifier = booth.booth_name where  level_id =  ? AND items.id    is not null order by " + sortOrder;
		return mDb.rawQuery(query, new String[] { levelId });
	}

	protected Cursor getAllBooths(String[] projection, String sortOrder, SQLiteDatabase mDb) {
		String columns = DAOUtils.getColumsfromProj(projection);
		// Requiring booth.id is not null drops items with no matching booth, so the LEFT OUTER
		// JOIN behaves like an inner join here.
		String query = "select distinct " + columns + " from items LEFT OUTER JOIN booth ON  items.booth_identifier = booth.booth_name where  items.id is not null AND booth.id is not null order by " + sortOrder;
		return mDb.rawQuery(query, null);
	}

	protected Cursor searchBooths(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		// Reads the third path segment, so a URI with fewer than three segments throws
		// IndexOutOfBoundsException.
		String searchQuery = uri.getPathSegments().get(2);
		String levelId = uri.getQueryParameter("BoothLevel");
		String excludedId = uri.getQueryParameter("BoothExcludedId");
		
		// A blank search becomes "", which gives the LIKE pattern "%%", and that matches every
		// non-null item name.
		if ( StringUtils.isBlank(searchQuery) )
			searchQuery ="";
		
		String levelIdQuery ="";
		if (StringUtils.isNotBlank(levelId)){
			levelIdQuery = "booth.level_id = ? AND ";
		}
		
		// With no exclusion given, -1 is bound, so the booth.id != ? placeholder always has a
		// value.
		if (StringUtils.isBlank(excludedId))
			excludedId = "-1";

		// bound in the order the placeholders appear in the query
		List<String> selectionArgs = new ArrayList<String>();
		selectionArgs.add(excludedId);
		if (StringUtils.isNotBlank(levelId)) {
			selectionArgs.add(levelId);
		}
		// For example, the search "cafe" binds "%cafe%". With a level, the bound order is
		// excludedId, levelId, pattern; without a level it is excludedId, pattern.
		selectionArgs.add("%" + searchQuery + "%");

		String columns = DAOUtils.getColumsfromProj(projection);
		String query = "select distinct " + columns + " from items LEFT OUTER JOIN booth ON  items.booth_identifier = booth.booth_name where  items.id is not null AND booth.id is not null AND booth.id != ? AND " + levelIdQuery + "items.name LIKE ? order by " + sortOrder;
		
		return db.rawQuery(query, selectionArgs.toArray(new String[selectionArgs.size()]));
	}

	protected Cursor getMultipleBoothByIds(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		// A segment such as "3,7,9" yields three ids, each bound to its own placeholder in the IN
		// list.
		String[] itemIds = uri.getLastPathSegment().split(",");
		String columns = DAOUtils.getColumsfromProj(projection);
		String query = "select distinct " + columns + " from items LEFT OUTER JOIN booth ON  items.booth_identifier = booth.booth_name where  items.id is not null AND booth.id is not null AND items.id IN (" + DAOUtils.makePlaceholders(itemIds.length) + ") order by " + sortOrder;
		return db.rawQuery(query, itemIds);
	}

	protected Cursor getBoothByItemId(Uri uri, String[] projection, SQLiteDatabase db) {
		String itemId = uri.getLastPathSegment();
		String columns = DAOUtils.getColumsfromProj(projection);
		// Returns at most one row, and it returns the item even when no booth matches it.
		String query = "select distinct " + columns + " from items LEFT OUTER JOIN booth ON  items.booth_identifier = booth.booth_name where  items.id =  ?  limit 1";
		return db.rawQuery(query, new String[] { itemId });
	}

	@SuppressWarnings("unchecked")
	@Override
	public void cacheAll(Context context, List<? extends BaseModel> data, Object... args) throws Exception {
		ContentResolver contentResolver = context.getContentResolver();
		RemoteContentHandler remoteContentHandler = new RemoteContentHandler();
		String mAuthority = context.getResources().getString(R.string.provider_authority);
		// The unchecked cast requires Booth elements, and the parser must return an ArrayList for
		// applyBatch.
		contentResolver.applyBatch(mAuthority, (ArrayList<ContentProviderOperation>) remoteContentHandler.parseBooths((List<Booth>) data));
		contentResolver.notifyChange(BoothTable.CONTENT_URI, null);
		// Runs only after applyBatch returns; a failing batch throws first, so no max date is
		// stored for it.
		BaseModel.getAndStoreMaxDate(data, "booths/");
	}

	@Override
	public String type() {
		return "Booth";
	}
}

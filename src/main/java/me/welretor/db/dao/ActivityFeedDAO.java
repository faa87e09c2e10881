/*
 * Writes activity feed data into the app's content provider. cacheAll has RemoteContentHandler
 * turn a list of feed groups into provider operations, applies them as one batch under the
 * authority read from resources, and then notifies observers of the activity group table. cache
 * does the same for a single feed item and notifies only that item's URI. cacheAll needs a Date in
 * args[0] and a String in args[1].
 */
package me.welretor.db.dao;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.welretor.R;
import me.welretor.api.model.activityfeed.ActivityFeedGroup;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.v2.BaseModel;
import me.welretor.cache.service.RemoteContentHandler;
import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.db.tables.ActivityTable;

public class ActivityFeedDAO extends BaseDao {

	@SuppressWarnings("unchecked")
	@Override
	public void cacheAll(Context context, List<? extends BaseModel> data, Object... args) throws Exception {
		// The unchecked cast only compiles away the check: callers must pass ActivityFeedGroup
		// elements, or reading them later throws ClassCastException.
		List<ActivityFeedGroup> activityFeedGroups = (List<ActivityFeedGroup>) data;
		ContentResolver contentResolver = context.getContentResolver();
		RemoteContentHandler remoteContentHandler = new RemoteContentHandler();
		String mAuthority = context.getResources().getString(R.string.provider_authority);
		// With fewer than two args this throws ArrayIndexOutOfBoundsException, and args of the
		// wrong type throw ClassCastException before anything is written.
		List<ContentProviderOperation> batch = remoteContentHandler.parseActivityFeedGroup(activityFeedGroups, (Date) args[0], (String) args[1]);
		// applyBatch takes an ArrayList, so this cast holds only while the parser returns one.
		contentResolver.applyBatch(mAuthority, (ArrayList<ContentProviderOperation>) batch);
		// Observers are told only after applyBatch returns, so they re-query rows that are already
		// written; a failed batch throws and sends no notice.
		contentResolver.notifyChange(ActivityGroupTable.CONTENT_URI, null);
	}

	@Override
	public void cache(Context context, BaseModel data, Object... args) throws Exception {
		ContentResolver contentResolver = context.getContentResolver();
		RemoteContentHandler remoteContentHandler = new RemoteContentHandler();
		String mAuthority = context.getResources().getString(R.string.provider_authority);
		contentResolver.applyBatch(mAuthority, (ArrayList<ContentProviderOperation>) remoteContentHandler.parseActivityFeedItem((ActivityFeedItem) data));
		// Notifies just this item's activity URI, not the whole activity table.
		contentResolver.notifyChange(ActivityTable.buildbyActivityId(data.getId()), null);
	}

	@Override
	public String type() {
		return "ActivityFeed";
	}

}

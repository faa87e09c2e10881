/*
 * Persists a full data dump response in a fixed order. DataDumpCacheManager.addTasks builds the
 * provider operations, and they are applied in one batch. Non-empty map levels are then kept in
 * StateManager. Next, the newest update time across the dump's collections is stored as the sync
 * time for "admin/datasync", and finally the DATA_DUMP timer is marked. If any step throws, the
 * later ones do not run, so the sync time moves forward only after the data has been written. Only
 * cache is overridden; cacheAll keeps BaseDao's empty body.
 */
package me.welretor.db.dao;

import android.content.ContentProviderOperation;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.model.BeaconMessage;
import me.welretor.api.model.Filter;
import me.welretor.api.model.v2.BaseModel;
import me.welretor.api.model.v2.DataDump;
import me.welretor.api.model.v2.File;
import me.welretor.api.model.v2.FilterGroup;
import me.welretor.api.model.v2.Item;
import me.welretor.api.model.v2.ItemFile;
import me.welretor.api.model.v2.ItemRelationship;
import me.welretor.api.model.v2.ListConfig;
import me.welretor.api.model.v2.Poll;
import me.welretor.api.model.v2.UserGroup;
import me.welretor.api.model.v2.services.ApiTimer;
import me.welretor.cache.DataDumpCacheManager;

/**
 * This is where we parse and persist the Data Dump API response
 */
public class DataDumpDAO extends BaseDao {

	@Override
	public void cache(Context context, BaseModel data, Object... args) throws Exception {

		// data must be a DataDump, or this throws ClassCastException before anything is written.
		DataDump dataDump = (DataDump) data;
		DataDumpCacheManager dm = new DataDumpCacheManager();
		ArrayList<ContentProviderOperation> batch = dm.addTasks(dataDump);

		// Every operation from the dump goes into a single applyBatch call.
		context.getContentResolver().applyBatch(context.getResources().getString(R.string.provider_authority), batch);

		// A null or empty map level list leaves the previously kept levels as they were.
		if (dataDump.getMapLevels() != null && !dataDump.getMapLevels().isEmpty()) {
			StateManager.keepMapLevels(WelreTorApplication.getInstance(), dataDump.getMapLevels());
		}
		
		saveRecentlyModifiedTime(dataDump);

		// Marked last, so it is reached only when the batch and the state updates have all
		// returned normally.
		ApiTimer.mark(ApiTimer.TimedApi.DATA_DUMP);
	}

	@Override
	public String type() {
		return "DataDump";
	}

	/**
	 * A null date, meaning no collection gave an update time, leaves the earlier sync time
	 * unchanged.
	 */
	private void saveRecentlyModifiedTime(DataDump dataDump) {
		Date date = getTimeForMostRecentlyModifiedObject(dataDump);
		if(date != null) {
			StateManager.setAPISyncTime(WelreTorApplication.getInstance().getApplicationContext(), "admin/datasync", date);
		}
	}
	
	/**
	 * Each of the ten collections is sorted with Collections.sort using TimingsComparator, and its
	 * last element's getUpdated() is taken as that collection's maximum. This relies on the
	 * comparator placing the most recently updated object last, and the sort reorders those lists.
	 */
	private Date getTimeForMostRecentlyModifiedObject(DataDump dataDump) {
		List<Date> dates = new ArrayList<Date>();
		List<ListConfig> lists = dataDump.getLists();
		List<UserGroup> userGroups = dataDump.getUserGroups();
		List<Item> items = dataDump.getItems();
		List<ItemRelationship> itemRelationships = dataDump.getItemRelationships();
		List<ItemFile> itemFiles = dataDump.getItemFiles();
		List<File> files = dataDump.getFiles();
		List<Filter> filters = dataDump.getFilters();
		List<FilterGroup> filterGroups = dataDump.getFilterGroups();
		List<Poll> polls = dataDump.getPolls();
		List<BeaconMessage> beaconMessages = dataDump.getBeaconMessages();
		
		// Stays null when no collection contributes a non-null date.
		Date date = null;
		// Null or empty collections are skipped, so they add no entry to dates.
		if(lists != null && !lists.isEmpty()) {
			Collections.sort(lists, new BaseModel.TimingsComparator());
			Date maxDateLists = lists.get(lists.size() - 1).getUpdated();
			dates.add(maxDateLists);
		}
		
		if(userGroups != null && !userGroups.isEmpty()) {
			Collections.sort(userGroups, new BaseModel.TimingsComparator());
			Date maxDateUserGroups = userGroups.get(userGroups.size() - 1).getUpdated();
			dates.add(maxDateUserGroups);
		}
		
		if(items != null && !items.isEmpty()) {
			Collections.sort(items, new BaseModel.TimingsComparator());
			Date maxDateitems = items.get(items.size() - 1).getUpdated();
			dates.add(maxDateitems);
		}
		
		if(itemRelationships != null && !itemRelationships.isEmpty()) {
			Collections.sort(itemRelationships, new BaseModel.TimingsComparator());
			Date maxDateitemRelationship = itemRelationships.get(itemRelationships.size() - 1).getUpdated();
			dates.add(maxDateitemRelationship);
		}
		
		if(itemFiles != null && !itemFiles.isEmpty()) {
			Collections.sort(itemFiles, new BaseModel.TimingsComparator());
			Date maxDateitemFile = itemFiles.get(itemFiles.size() - 1).getUpdated();
			dates.add(maxDateitemFile);
		}
		
		if(files != null && !files.isEmpty()) {
			Collections.sort(files, new BaseModel.TimingsComparator());
			Date maxDateFile = files.get(files.size() - 1).getUpdated();
			dates.add(maxDateFile);
		}
		
		if(filters != null && !filters.isEmpty()) {
			Collections.sort(filters, new BaseModel.TimingsComparator());
			Date maxDateFilter = filters.get(filters.size() - 1).getUpdated();
			dates.add(maxDateFilter);
		}
		
		if(filterGroups != null && !filterGroups.isEmpty()) {
			Collections.sort(filterGroups, new BaseModel.TimingsComparator());
			Date maxDateFilterGroups = filterGroups.get(filterGroups.size() - 1).getUpdated();
			dates.add(maxDateFilterGroups);
		}
		
		if(polls != null && !polls.isEmpty()) {
			Collections.sort(polls, new BaseModel.TimingsComparator());
			Date maxDatePolls = polls.get(polls.size() - 1).getUpdated();
			dates.add(maxDatePolls);
		}
		
		if(beaconMessages != null && !beaconMessages.isEmpty()) {
			Collections.sort(beaconMessages, new BaseModel.TimingsComparator());
			Date maxDateBeaconMessages = beaconMessages.get(beaconMessages.size() - 1).getUpdated();
			dates.add(maxDateBeaconMessages);
		}
		
		// The newest of the per-list maxima wins; for example, lists at 10:00 and items at 12:00
		// give 12:00. Lists whose last object has no update time add nothing.
		dates.removeAll(Collections.singleton((Date) null));
		if(!dates.isEmpty()) {
			// Date's natural order is ascending, so the last element is the newest.
			Collections.sort(dates);
			date = dates.get(dates.size() - 1);
		}
		return date;
	}
}

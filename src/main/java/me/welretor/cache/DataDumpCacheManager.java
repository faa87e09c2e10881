package me.welretor.cache;

import android.content.ContentProviderOperation;

import java.util.ArrayList;
import java.util.List;

import me.welretor.api.model.v2.BatchValueCreater;
import me.welretor.api.model.v2.DataDump;

/**
 * Turns the event's data dump into one batch of provider operations: each object of the dump
 * gives its own operations (an insert, or a delete when it is disabled). Lists, groups and
 * filters come before the items that point at them; lists the server did not send are skipped.
 */
public class DataDumpCacheManager {

	/**
	 * The order of these calls is the order in the batch. Keep lists, groups and filters ahead of
	 * the items that point at them.
	 */
	public ArrayList<ContentProviderOperation> addTasks(DataDump dataDump) {
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		addAll(batch, dataDump.getLists());
		addAll(batch, dataDump.getUserGroups());
		addAll(batch, dataDump.getFilterGroups());
		addAll(batch, dataDump.getFilters());
		addAll(batch, dataDump.getItems());
		addAll(batch, dataDump.getItemRelationships());
		addAll(batch, dataDump.getItemFiles());
		addAll(batch, dataDump.getFiles());
		addAll(batch, dataDump.getPolls());
		addAll(batch, dataDump.getSurveys());
		addAll(batch, dataDump.getBadges());
		addAll(batch, dataDump.getBooths());
		addAll(batch, dataDump.getBeaconMessages());
		return batch;
	}

	private void addAll(ArrayList<ContentProviderOperation> batch, List<? extends BatchValueCreater> models) {
		// A list the server left out adds nothing, the same as an empty one.
		if (models == null) {
			return;
		}
		for (BatchValueCreater model : models) {
			// A model can give more than one operation, so all of them are appended.
			batch.addAll(model.getContentProviderOperation());
		}
	}
}

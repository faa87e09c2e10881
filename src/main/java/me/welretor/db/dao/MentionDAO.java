package me.welretor.db.dao;

import android.content.ContentProviderOperation;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.api.model.v2.BaseModel;
import me.welretor.api.model.v2.Mention;
import me.welretor.db.tables.UserTable;

/**
 * Caches the users a mention search on the server found, as incomplete user rows
 * (user/mention keeps a row that is already there).
 */
public class MentionDAO extends BaseDao {

	@Override
	public String type() {
		return "Mention";
	}

	@Override
	public void cacheAll(Context context, List<? extends BaseModel> data, Object... args) throws Exception {
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		for (BaseModel model : data) {
			// Every model must be a Mention; the cast fails on anything else. Each becomes one
			// insert on the user/mention uri.
			batch.add(ContentProviderOperation.newInsert(UserTable.buildMentionUri()).withValues(((Mention) model).getContentValues()).build());
		}
		// All inserts go to the provider in a single applyBatch call, and any failure is thrown to
		// the caller. Empty data sends an empty batch.
		context.getContentResolver().applyBatch(context.getResources().getString(R.string.provider_authority), batch);
	}
}

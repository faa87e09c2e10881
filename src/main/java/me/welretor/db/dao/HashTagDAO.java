package me.welretor.db.dao;

import android.content.ContentProviderOperation;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.api.model.v2.BaseModel;
import me.welretor.api.model.v2.Hashtag;
import me.welretor.db.tables.HashtagTable;

/**
 * Caches the hashtags a search on the server found (a tag stored again replaces its row).
 */
public class HashTagDAO extends BaseDao {

	@Override
	public String type() {
		return "Hashtag";
	}

	@Override
	public void cacheAll(Context context, List<? extends BaseModel> data, Object... args) throws Exception {
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		// Empty data applies an empty batch.
		for (BaseModel model : data) {
			// Every model is cast to Hashtag. Any other BaseModel throws ClassCastException.
			batch.add(ContentProviderOperation.newInsert(HashtagTable.CONTENT_URI).withValues(((Hashtag) model).getContentValues()).build());
		}
		// Failures of applyBatch propagate to the caller of cacheAll.
		context.getContentResolver().applyBatch(context.getResources().getString(R.string.provider_authority), batch);
	}
}

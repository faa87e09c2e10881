/*
 * Gives EventCache implementations empty cache and cacheAll bodies, so a subclass overrides only
 * the operations it supports and still supplies type().
 */
package me.welretor.db.dao;

import android.content.Context;

import java.util.List;

import me.welretor.api.model.v2.BaseModel;

public abstract class BaseDao implements EventCache {

	@Override
	public void cache(Context context, BaseModel data, Object... args) throws Exception {

	}

	@Override
	public void cacheAll(Context context, List<? extends BaseModel> data, Object... args) throws Exception {
		
	}

}

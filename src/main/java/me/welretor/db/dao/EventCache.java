package me.welretor.db.dao;

import android.content.Context;

import java.util.List;

import me.welretor.api.model.v2.BaseModel;

/**
 * Contract for caching one model or a list of models; type() names the kind of data handled.
 */
public interface EventCache {

	/**
	 * Parse Event Data
	 * @param args - any additional data you wish to parse data with i.e. timings for update and deletion
	 */
	public void cache(Context context, BaseModel data,Object... args) throws Exception;
	
	/**
	 * Parse Every Data set
	 * @param args - any additional data you wish to parse data with i.e. timings for update and deletion
	 */
	public void cacheAll(Context context, List<? extends BaseModel> data,Object... args) throws Exception;
	
	/**
	 * Event Type
	 */
	public String type();
	
}

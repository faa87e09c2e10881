/*
 * Caches a list of models with one cacheAll call on the EventCache. A null or empty list only logs
 * a warning with the cache type and writes nothing. Like the single-model variant, it always
 * returns null.
 */
package me.welretor.cache.service;

import java.util.List;

import me.welretor.api.model.v2.BaseModel;
import me.welretor.db.dao.EventCache;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

public class ListCacheCallable<T> extends BaseCacheCallable<T> {
    private static final String TAG = LogUtils.getTag(ListCacheCallable.class);
    protected final List<? extends BaseModel> data;


    public ListCacheCallable(EventCache eventCache, List<? extends BaseModel> data, Object... arg) {
        super(eventCache, arg);
        this.data = data;
    }

    @Override
    protected T cacheData() throws Exception {
        if (data == null || data.isEmpty()) {
            DDLog.w(TAG, eventCache.type() + " List is empty...nothing to cache");
        } else {
            eventCache.cacheAll(context, data, arg);
        }
        return null;
    }
}

/*
 * Caches one BaseModel through the EventCache. A null model only logs a warning naming the cache
 * type; otherwise the context, model and extra arguments go to cache. Both branches return null.
 */
package me.welretor.cache.service;

import me.welretor.api.model.v2.BaseModel;
import me.welretor.db.dao.EventCache;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

public class CacheCallable<T> extends BaseCacheCallable<T> {
    private static final String TAG = LogUtils.getTag(CacheCallable.class);
    protected final BaseModel baseModel;

    public CacheCallable(EventCache eventCache, BaseModel baseModel, Object... arg) {
        super(eventCache, arg);
        this.baseModel = baseModel;
    }

    @Override
    protected T cacheData() throws Exception {
        if (baseModel == null) {
            DDLog.w(TAG, eventCache.type() + " is null...nothing to cache");
        } else {
            // context is null unless setContext ran first; CacheManager.addTask sets it before it
            // submits the task.
            eventCache.cache(context, baseModel, arg);
        }
        return null;
    }
}

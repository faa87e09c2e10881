/*
 * Base for a unit of caching work run on an executor: subclasses implement cacheData, and call
 * only delegates to it. The work uses the shared EventCache and the varargs arguments, plus a
 * Context that must be set through setContext before it runs.
 */
package me.welretor.cache.service;

import android.content.Context;

import java.util.concurrent.Callable;

import me.welretor.db.dao.EventCache;

public abstract class BaseCacheCallable<T> implements Callable<T> {
    protected final EventCache eventCache;
    protected Object[] arg;
    protected Context context;

    public BaseCacheCallable(EventCache eventCache, Object... arg) {
        this.eventCache = eventCache;
        this.arg = arg;
    }

    @Override
    public T call() throws Exception {
        return cacheData();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    protected abstract T cacheData() throws Exception;
}

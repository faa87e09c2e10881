/*
 * Runs caching tasks one at a time on a background thread and reports each outcome to an optional
 * callback. addTask gives the task the application context, then submits a wrapper that calls
 * cacheData directly. On success the wrapper calls onCacheComplete; on any exception it calls
 * onCacheError. Both callbacks run on the worker thread, not the caller's.
 */
package me.welretor.cache.service;

import android.content.Context;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CacheManager {

    public interface CacheCompleteCallback {
        void onCacheComplete();

        void onCacheError(Exception e);
    }

    /**
     * One thread means tasks run in submission order and never overlap.
     */
    ExecutorService executorService = Executors.newSingleThreadExecutor();
    Context mContext;

    public CacheManager(Context context) {
        // Keeps the application context rather than the one passed in, since tasks may outlive the
        // caller.
        mContext = context.getApplicationContext();
    }

    public void addTask(final BaseCacheCallable<Void> baseCacheCallable, final CacheCompleteCallback cacheCompleteCallback) {
        baseCacheCallable.setContext(mContext);

        // Exceptions are caught inside the wrapper and sent to the callback, so the returned
        // Future never holds a failure.
        executorService.submit(new Callable<Void>() {
            @Override
            public Void call() {

                try {
                    baseCacheCallable.cacheData();
                    if (cacheCompleteCallback != null) {
                        cacheCompleteCallback.onCacheComplete();
                    }
                } catch (Exception e) {
                    if (cacheCompleteCallback != null) {
                        cacheCompleteCallback.onCacheError(e);
                    }
                }
                return null;
            }
        });
    }
}

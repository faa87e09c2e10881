package me.welretor.db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import me.welretor.WelreTorApplication;
import me.welretor.cache.service.BaseCacheCallable;
import me.welretor.cache.service.CacheManager;
import me.welretor.image.Utils;

/**
 * Shared steps of the storage tests: dumps parsed as the API parser reads them, cache tasks run
 * through the app's CacheManager, and provider queries read into lists.
 */
final class DbTestSupport {

    /**
     * Static helpers only; no instances.
     */
    private DbTestSupport() {
    }

    /** JSON written with single quotes for readability. */
    static <T> T parse(String json, Class<T> type) {
        // Every single quote becomes a double quote, so test JSON cannot carry an apostrophe
        // inside a value.
        return Utils.createGsonParser().fromJson(json.replace('\'', '"'), type);
    }

    /** Runs the task on the app's CacheManager and waits for it; rethrows its failure. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void cache(BaseCacheCallable task) throws Exception {
        // Counted down by either callback, so a failure also ends the wait.
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Exception> error = new AtomicReference<Exception>();
        CacheManager cacheManager = new CacheManager(WelreTorApplication.getInstance());
        cacheManager.addTask(task, new CacheManager.CacheCompleteCallback() {
            @Override
            public void onCacheComplete() {
                done.countDown();
            }

            @Override
            public void onCacheError(Exception e) {
                error.set(e);
                done.countDown();
            }
        });
        // The task gets at most 10 seconds before the test fails.
        long end = System.currentTimeMillis() + 10000;
        // Idles the main looper between short waits so work posted there can run. The loop stops
        // at the latch or the deadline.
        while (!done.await(20, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
        }
        // One more idle runs whatever the final callback posted.
        ShadowLooper.idleMainLooper();
        // Times out with an error rather than passing without the task's effects.
        if (done.getCount() > 0) {
            throw new AssertionError("cache task did not finish");
        }
        // A task failure reported by the callback fails the test with the original exception.
        if (error.get() != null) {
            throw error.get();
        }
    }

    static ContentResolver resolver() {
        return WelreTorApplication.getInstance().getContentResolver();
    }

    /** Column `column` of every row. */
    static List<String> column(Uri uri, String[] projection, int column, String sortOrder) {
        List<String> values = new ArrayList<String>();
        // No selection, so every row the uri yields is returned.
        Cursor c = resolver().query(uri, projection, null, null, sortOrder);
        try {
            while (c.moveToNext()) {
                values.add(c.getString(column));
            }
        } finally {
            // Closed even when a read throws.
            c.close();
        }
        return values;
    }
}

package me.welretor.job;

import android.content.Context;

import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;

/**
 * The app's one job queue for API writes (favorites, follows, ratings, likes, metrics ...).
 * Persistent jobs are kept in the queue's own database and wait for the network when they
 * require it.
 */
public class ApiJobManager extends JobManager {

    private static ApiJobManager sInstance;

    private final Context mContext;

    private ApiJobManager(Context context) {
        // The id names the persistent store; renaming it leaves already queued jobs behind.
        // Between 1 and 3 consumers are used, about one per 3 waiting jobs. Idle consumers stop
        // after 120 seconds.
        super(context, new Configuration.Builder(context)
                .id("welretor_api_jobs")
                .minConsumerCount(1)
                .maxConsumerCount(3)
                .loadFactor(3)
                .consumerKeepAlive(120)
                .build());
        mContext = context;
    }

    public static synchronized ApiJobManager getInstance(Context context) {
        // Uses the application context, so no activity is held for the life of the queue.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // One queue per application object (a new one comes with each test Application).
        if (sInstance == null || sInstance.mContext != appContext) {
            if (sInstance != null) {
                // Stops the old queue before replacing it, so two queues never consume the same
                // store.
                sInstance.stop();
            }
            sInstance = new ApiJobManager(appContext);
        }
        return sInstance;
    }
}

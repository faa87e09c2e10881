package me.welretor.views.activityfeed;

import android.content.Context;
import android.os.AsyncTask;

import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.db.dao.ActivityFeedDAO;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

/**
 * Writes one changed feed item (likes, comments) back to the local database off the main thread;
 * the feed's loaders pick the change up from the provider's notification.
 */
public class UpdateActivityFeedItemTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = LogUtils.getTag(UpdateActivityFeedItemTask.class);
    private final Context mContext;
    private final ActivityFeedItem mActivityFeedItem;

    public UpdateActivityFeedItemTask(Context context, ActivityFeedItem activityFeedItem) {
        mContext = context;
        mActivityFeedItem = activityFeedItem;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            new ActivityFeedDAO().cache(mContext, mActivityFeedItem);
        } catch (Exception e) {
            // Failures are logged and swallowed; the caller is not told that the write did not
            // happen.
            DDLog.e(TAG, e.getMessage(), e);
        }
        return null;
    }
}

package me.welretor.notifications;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import de.greenrobot.event.EventBus;

import me.welretor.db.tables.NotificationsTable;
import me.welretor.events.NotificationCountUpdateEvent;

/**
 * The current user's notifications as the user sync stored them in the local provider. The count
 * of those not yet seen is read in the background and posted as a NotificationCountUpdateEvent.
 */
public class NotificationsManager {

    private static final String COUNT_COLUMN = "notification_count";

    private final Context mContext;

    public NotificationsManager(Context context) {
        // The AsyncTask can outlive the calling activity, so only the application context is kept.
        mContext = context.getApplicationContext();
    }

    public void getNotificationCount() {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // Stays 0 when the cursor is null or has no row.
                int count = 0;
                Cursor cursor = mContext.getContentResolver().query(NotificationsTable.COUNT_CONTENT_URI,
                        new String[]{COUNT_COLUMN}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        count = cursor.getInt(0);
                    }
                    cursor.close();
                }
                return count;
            }

            @Override
            protected void onPostExecute(Integer count) {
                // onPostExecute runs on the main thread, so the event is posted there.
                EventBus.getDefault().post(new NotificationCountUpdateEvent(count));
            }
        }.execute();
    }

    /**
     * Marks every notification as seen, so the count goes to 0.
     */
    void markAllSeen() {
        ContentValues values = new ContentValues();
        values.put("notification_is_hidden", 1);
        // Only rows still at 0 are touched, so already seen rows are not rewritten.
        mContext.getContentResolver().update(NotificationsTable.CONTENT_URI, values, "notification_is_hidden = ?", new String[]{"0"});
        // Reads the count again after the update so the bell shows 0.
        getNotificationCount();
    }
}

/*
 * Turns a sighted beacon into a system notification. handleBeaconNotification chooses the path.
 * With a BeaconMessage, it posts that message at once and records a "scheduled" notification
 * metric. Without one, it looks up the beacon's item name on a background thread with
 * GetItemNameTask and, back on the main thread, posts a headcount notification only when the item
 * was found. Tapping a message notification opens BeaconMessageActionActivity with the message's
 * action link as the route; tapping a headcount notification opens ShowupAndShowItemActionActivity
 * for the item.
 */
package me.welretor.ibeacon;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import me.welretor.R;
import me.welretor.analytics.Metric;
import me.welretor.api.model.BeaconMessage;
import me.welretor.db.tables.ItemTable;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;

public class BeaconNotificationManager {

    private Context mContext;

    BeaconNotificationManager(Context context){
        mContext = context;
    }

    protected void handleBeaconNotification(DDBeacon ddBeacon, BeaconMessage message){

        if (message != null) {
            showMessageNotification(ddBeacon,message);
            trackNotification(ddBeacon, message,"scheduled");
        } else {
            showHeadcountNotification(ddBeacon);
        }
    }

    private void showMessageNotification(DDBeacon beacon, BeaconMessage message){

        Intent intent = BeaconMessageActionActivity.createIntent(mContext,
                message.getActionButtonLink(),
                message.getId(),
                message.getTypeString(),
                beacon.getBeaconTrackingObject().toString());

        // The pending intent's request code is the beacon's hash. FLAG_UPDATE_CURRENT refreshes
        // the extras of a matching pending intent, and FLAG_ONE_SHOT lets it fire once. The
        // big-text style shows the full body when the notification is expanded.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext)
                        .setContentTitle(message.getTitle())
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.notifications_icon)
                        .setContentIntent(PendingIntent.getActivity(mContext, beacon.hashCode(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT))
                .setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(message.getBody()));

        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The message id doubles as the notification id, so a repeat of the same message replaces
        // its earlier notification. A non-numeric id makes parseInt throw; the exception is logged
        // and no notification is posted.
        try {
            mNotificationManager.notify(Integer.parseInt(message.getId()), mBuilder.build());
        } catch (Exception e){
            DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
        }

    }


    private void createAndShowHeadcountNotification(String itemId, String itemName){

        Intent intent = ShowupAndShowItemActionActivity.createIntent(mContext, itemId);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext)
                .setColor(UIUtils.getPrimaryColor(mContext))
                .setContentTitle(mContext.getString(R.string.beacon_notification_title))
                .setContentText(mContext.getString(R.string.beacon_notification_content, itemName))
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT))
                .setSmallIcon(R.drawable.notifications_icon);


        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The item id becomes the notification id and must parse as an int; a parse failure is not
        // caught here.
        mNotificationManager.notify(Integer.parseInt(itemId), mBuilder.build());
    }

    protected void showHeadcountNotification(DDBeacon beacon) {

            String itemId = beacon.getBeaconItemId();

            new GetItemNameTask().execute(itemId);

        }


    /**
     * itemId is written in doInBackground and read in onPostExecute, which AsyncTask runs after
     * the background step completes.
     */
    private class GetItemNameTask extends AsyncTask<String, String, String> {
        private String itemId;

        @Override
        protected String doInBackground(String... strings) {
            itemId = strings[0];

            String itemName = null;

            Cursor c = mContext.getContentResolver().query(ItemTable.buildItemUri(itemId), UtilCursor.IItemsQuery.PROJECTION, null, null, null);
            if(c.moveToFirst()){
                // Only the first row is read, and the value at column index 4 of the projection is
                // taken as the item name.
                itemName = c.getString(4);
            }
            c.close();

            return itemName;
        }


        @Override
        protected void onPostExecute(String itemName) {
            super.onPostExecute(itemName);

            // A null name means no row matched the item, so no notification is shown.
            if (itemName != null){
                createAndShowHeadcountNotification(itemId, itemName);
            }
        }
    }

    private void trackNotification(DDBeacon ddBeacon, BeaconMessage message, String state){
        Metric.Builder.create()
                .setMetricType(Metric.METRIC_TYPE_NOTIFICATION)
                .setIdentifier("notifications")
                .addMetadata("identifier", "beacon")
                .addMetadata("messageid", message.getId())
                .addMetadata("type", message.getTypeString())
                .addMetadata("beacon",ddBeacon.getBeaconTrackingObject())
                .addMetadata("state", state)
                .addMetadata("source", "local")
                .track();
    }
}

/*
 * Turns a fired agenda alarm into a notification for one item. It reads the serialized Item and
 * the start time that AgendaAlarmService put into the broadcast, and builds a localized "starts
 * at" text from them. It then posts a notification whose tap opens the item details and whose
 * action button opens the check-in screen.
 */
package me.welretor.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.welretor.R;
import me.welretor.api.model.v2.Item;
import me.welretor.ui.UpdateFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.util.UIUtils;

public class AgendaAlarmReceiver extends BroadcastReceiver {

    public static final String ALARM_KEY_BUSINESS = "business";
    public static final String ALARM_KEY_TIME     = "time";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Expects the Item extra under ALARM_KEY_BUSINESS and dereferences it directly, so the
        // broadcast must carry it.
        Item item = (Item) intent.getSerializableExtra(ALARM_KEY_BUSINESS);
        String id = item.getId();
        String itemName = item.getName();
        // A missing time extra defaults to 0, which formats as the epoch instant in the local time
        // zone.
        long time = intent.getLongExtra(ALARM_KEY_TIME, 0);

        // SHORT style with the default locale gives a time such as "2:00 PM" or "14:00", depending
        // on device settings.
        String startTime = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT, Locale.getDefault()).format(new Date(time));
        String timeString = context.getResources().getString(R.string.starts_at) + " " + startTime;


        Intent notificationIntent = ItemDetailsFragmentActivity.createItemDetailsIntent(id, context);
        // If the details activity is already in the task, the activities above it are closed
        // instead of another copy being stacked on top.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent checkinIntent = UpdateFragmentActivity.createIntent(context, item);
        // The item id serves as request code here and as notification id below, so it must parse
        // as an int or parseInt throws NumberFormatException.
        PendingIntent pendingIntent =  PendingIntent.getActivity(context, Integer.parseInt(id), notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent checkinPendingIntent =  PendingIntent.getActivity(context, Integer.parseInt(id), checkinIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder    .setSmallIcon(R.drawable.notifications_icon)
                .setColor(UIUtils.getPrimaryColor(context))
                .setContentTitle(itemName)
                .setContentText(timeString)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                           .addAction(R.drawable.ic_check,context.getResources().getString(R.string.check_in), checkinPendingIntent);

        Notification notification = builder.build();

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Because the id is reused, a later alarm for the same item replaces its earlier
        // notification instead of adding a second one.
        nm.notify(Integer.parseInt(id), notification);
    }
}

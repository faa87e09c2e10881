/*
 * Turns one push message's extras into a single system notification. If the "route" extra resolves
 * to an intent, a tap opens that; otherwise a tap opens the onboarding screen. The title falls
 * back to the app name. Whatever the extras hold, completeWakefulIntent is called last, so the
 * receiver's wake lock is released on every path.
 */
package me.welretor.dddelllearningdevelopment;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import me.welretor.R;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.ui.OnboardingFlowActivity;
import me.welretor.ui.util.UIUtils;

/**
 * Posts a push message (GCM extras "title", "message" and an optional app route in "route") as a notification,
 * then lets the wakeful receiver release its wake lock.
 */
public class GcmIntentService extends IntentService {

    /**
     * A fixed id means each new push replaces the notification already shown instead of stacking a
     * second one.
     */
    private static final int NOTIFICATION_ID = 2000;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // A push without a message posts nothing but still reaches the wake-lock release below.
        if (extras != null && extras.getString("message") != null) {
            Intent open = null;
            if (extras.getString("route") != null) {
                open = RouteHelper.getIntentFromRoute(extras.getString("route"), this, null);
            }
            // Covers both a missing route and a route that RouteHelper gives back as null.
            if (open == null) {
                open = new Intent(this, OnboardingFlowActivity.class);
            }
            String title = extras.getString("title");
            // With request code 0 and FLAG_UPDATE_CURRENT, a matching pending intent that already
            // exists takes the latest extras. Auto-cancel removes the notification once it is
            // tapped.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setColor(UIUtils.getPrimaryColor(this))
                    .setContentTitle(title != null ? title : getString(R.string.app_name))
                    .setContentText(extras.getString("message"))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
                    .setSmallIcon(R.drawable.notifications_icon);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
        }
        // This must run on every path; otherwise the wake lock taken by the receiver is never
        // released.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}

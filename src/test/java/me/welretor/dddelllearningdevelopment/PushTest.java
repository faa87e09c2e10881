/*
 * Sends a GCM receive broadcast with title and message extras and checks that its receiver starts
 * GcmIntentService. The test then runs that service on the started intent by hand and asserts
 * exactly one notification, carrying the broadcast's title and text.
 */
package me.welretor.dddelllearningdevelopment;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void aPushBroadcastPostsItsMessageAsANotification() {
        Context context = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("me.welretor")
                .putExtra("title", "Room change").putExtra("message", "The keynote moves to Hall B");
        // The system's GCM sender holds the permission the receiver asks of its senders.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.google.android.c2dm.permission.SEND");
        context.sendBroadcast(push);
        // Delivers the broadcast queued on the main looper, so its receiver runs before the
        // started service is read.
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric records started services without running them, so the intent is handed to a
        // built service and handleIntent runs at once on this thread.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();

        List<Notification> posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("The keynote moves to Hall B", shadowOf(posted.get(0)).getContentText().toString());
        assertEquals("Room change", shadowOf(posted.get(0)).getContentTitle().toString());
    }
}

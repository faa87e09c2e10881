/*
 * Tests session reminders end to end against EventServer. The test moves the keynote's times on
 * the server, syncs them into the provider and bookmarks the keynote through a background job.
 * Robolectric only records started services, so each AgendaAlarmService start is then run by hand.
 * The alarm's PendingIntent is fired to check the posted notification. The alarm is then cancelled
 * before a boot broadcast, so the alarm found afterwards must have been set again. A second
 * BookMarkerJob on the same item removes the bookmark, and the cancel action leaves nothing
 * scheduled.
 */
package me.welretor.alarm;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.text.DateFormat;
import java.time.Instant;
import java.util.Date;

import me.welretor.R;
import me.welretor.TestEvent;
import me.welretor.api.ApiTestSupport;
import me.welretor.api.model.v2.Item;
import me.welretor.db.tables.ItemTable;
import me.welretor.job.ApiJobManager;
import me.welretor.job.BookMarkerJob;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import stubs.server.EventServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Session reminders: bookmarking a session that starts later sets an alarm ten minutes before it
 * (AgendaAlarmService); the alarm posts a notification with the session's name and time that opens
 * the session (AgendaAlarmReceiver); after a reboot the reminders are set again (AgendaAlarmSetter);
 * removing the bookmark cancels the reminder.
 */
@RunWith(RobolectricTestRunner.class)
public class AgendaAlarmTest {

    @Test
    public void aBookmarkedSessionsReminderFiresWithItsNameAndTimeAndIsSetAgainAfterABoot() throws Exception {
        Context context = ApiTestSupport.signedIn("501");
        Application app = RuntimeEnvironment.getApplication();
        // The keynote (201) starts in two hours (the API's dates have whole seconds).
        final long start = (System.currentTimeMillis() / 60000 + 120) * 60000;
        JsonObject keynote = EventServer.store().byId("Items", "201");
        keynote.addProperty("StartDate", Instant.ofEpochMilli(start).toString());
        keynote.addProperty("EndDate", Instant.ofEpochMilli(start + 3600000).toString());
        // Syncs after changing the server's copy, so the provider's item row, which item("201")
        // reads back, carries the new start and end.
        TestEvent.sync();

        ApiJobManager.getInstance(context).addJobInBackground(new BookMarkerJob(item("201")));
        // The job runs in the background, so the test waits on the server's favorites;
        // runAlarmService is called only after that, when the CREATE_SINGLE start is expected to
        // be recorded.
        TestEvent.await("the favorite on the server", () -> !EventServer.store().where("Favorites", "ItemId", "201").isEmpty());
        runAlarmService(app, AgendaAlarmService.CREATE_SINGLE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Ten minutes is 600000 ms, so the trigger is the start minus 600000.
        assertEquals(start - 600000, alarm.triggerAtTime);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);

        // send() runs the alarm's PendingIntent as AlarmManager would; idling the main looper lets
        // the broadcast reach its receiver before the notification is read.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        // The notification is looked up by the item id as a number, 201.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(201);
        assertEquals("Opening Keynote", shadowOf(notification).getContentTitle().toString());
        // The expected text uses the default short time format, so it matches whatever locale the
        // test runs under.
        assertEquals(app.getString(R.string.starts_at) + " " + DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(start)),
                shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ItemDetailsFragmentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("201", open.getStringExtra(ItemDetailsFragmentActivity.ITEM_ID));

        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        // runAlarmService fails its assertion if the boot broadcast recorded no CREATE start.
        runAlarmService(app, AgendaAlarmService.CREATE);
        assertEquals(start - 600000, alarms.getNextScheduledAlarm().triggerAtTime);

        // A second job on an already bookmarked item removes the favorite, as the wait below for
        // an empty favorites list checks.
        ApiJobManager.getInstance(context).addJobInBackground(new BookMarkerJob(item("201")));
        TestEvent.await("the favorite removed on the server", () -> EventServer.store().where("Favorites", "ItemId", "201").isEmpty());
        runAlarmService(app, AgendaAlarmService.CANCEL_SINGLE);
        assertNull(alarms.getNextScheduledAlarm());
    }

    /**
     * Reads the item back from the provider with the item-list projection, so the job gets the
     * synced row; the cursor is closed even if building the Item throws.
     */
    private static Item item(String id) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(ItemTable.buildItemUri(id), UtilCursor.IItemsQuery.PROJECTION, null, null, null);
        try {
            cursor.moveToFirst();
            return new Item(cursor, false);
        } finally {
            cursor.close();
        }
    }

    /** Runs the last AgendaAlarmService start with this action. */
    private static void runAlarmService(Application app, String action) {
        Intent found = null;
        Intent started;
        // Consumes every recorded service start and keeps the last one with this action. For
        // example, with CREATE_SINGLE then CANCEL_SINGLE queued, asking for CREATE_SINGLE returns
        // the first. Later calls see only starts recorded after this one.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (action.equals(started.getAction())) {
                found = started;
            }
        }
        assertNotNull("AgendaAlarmService " + action, found);
        // handleIntent runs the service's work on this thread, so the alarm is already set when
        // the call returns.
        Robolectric.buildIntentService(AgendaAlarmService.class, found).create().handleIntent();
    }
}

/*
 * Checks the notification bell on Ada's own profile. A user sync stores one notification, and the
 * bell then shows a count of 1. A tap opens the notification list, and viewing that list drops the
 * unseen count to 0. unseen reads that count straight from the notifications provider, so the test
 * can wait on stored state as well as on views.
 */
package me.welretor.ui.people;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.db.tables.NotificationsTable;
import me.welretor.notifications.NotificationFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationBellTest {

    @Test
    public void bellOnOwnProfileCountsUnseenNotificationsAndOpensThem() throws Exception {
        Context context = PeopleTestSupport.signIn("501", "Ada", "Lovelace");
        // Notifications come with the user sync.
        ServerApi.syncUserData(null);
        PeopleTestSupport.waitFor("the synced notification", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(unseen());
            }
        });

        final ProfileDisplayFragmentActivity profile = Robolectric.buildActivity(ProfileDisplayFragmentActivity.class,
                ProfileDisplayFragmentActivity.createProfileActivityIntent("501", context)).setup().visible().get();
        PeopleTestSupport.waitFor("the bell's count", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count is looked up from the window's decor view rather than the content
                // view, and may be null until it is built, hence the null check.
                TextView count = (TextView) profile.getWindow().getDecorView().findViewById(R.id.notification_count_count);
                return count != null && count.getVisibility() == View.VISIBLE && "1".equals(count.getText().toString());
            }
        });

        ((View) profile.getWindow().getDecorView().findViewById(R.id.notification_count_count).getParent()).performClick();
        Intent started = shadowOf(profile).getNextStartedActivity();
        assertEquals(NotificationFragmentActivity.class.getName(), started.getComponent().getClassName());

        final NotificationFragmentActivity list = Robolectric.buildActivity(NotificationFragmentActivity.class, started)
                .setup().visible().get();
        // Opening the list marks the notification seen, so the single row and an unseen count of 0
        // are awaited together.
        PeopleTestSupport.waitFor("the notification listed and seen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView listView = (ListView) list.findViewById(R.id.notifications_list);
                return listView.getAdapter().getCount() == 1 && "0".equals(unseen());
            }
        });
        ListView listView = (ListView) list.findViewById(R.id.notifications_list);
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("Grace Hopper is following you.",
                ((TextView) row.findViewById(R.id.notification_list_item_message)).getText().toString());
        assertEquals("Grace Hopper", ((TextView) row.findViewById(R.id.notification_list_item_source)).getText().toString());
    }

    /**
     * Returns the first row's unseen value from the count URI, or null when the query yields no
     * rows, so the polls above stay false until a count exists.
     */
    private static String unseen() {
        java.util.List<String> count = PeopleTestSupport.column(NotificationsTable.COUNT_CONTENT_URI, "unseen");
        return count.isEmpty() ? null : count.get(0);
    }
}

package me.welretor.ui.agenda;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.TestEvent;
import me.welretor.api.model.Admin;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.util.CloudConfigFileManager;
import stubs.server.EventServer;

/**
 * Shared steps of the agenda tests: the stand-in event synced for a signed-in attendee with some
 * cloud settings, the main screen with the agenda (seed list 101) opened from its drawer, and the
 * texts its rows show.
 */
public final class AgendaTestSupport {

    private AgendaTestSupport() {
    }

    /**
     * TestEvent.await that also runs the main looper's clock on, so that layout passes (which
     * give the pagers their pages) happen.
     */
    public static void await(String what, final Callable<Boolean> condition) throws Exception {
        // Each poll moves the main looper 16 ms on, about one frame, before it tests the
        // condition.
        TestEvent.await(what, () -> {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    /** TestEvent.syncedAs, with the stand-in event's time zone (its days) and these cloud settings. */
    public static void syncedAs(String userId, String cloudConfig) throws Exception {
        Context context = TestEvent.syncedAs(userId);
        Admin event = EventConfigManager.getInstance(context).getEventConfig();
        // The synced event config is read, given the server event's TimeZone and saved back,
        // because the agenda splits its pages by that zone's days.
        event.setTimeZone(EventServer.store().event().get("TimeZone").getAsString());
        EventConfigManager.getInstance(context).setEventConfig(event);
        CloudConfigFileManager.saveConfig(context, cloudConfig);
    }

    /** Starts the main screen and taps the drawer's agenda entry. */
    public static AgendaViewFragment openAgenda() throws Exception {
        final BaseNavigationDrawerFragmentActivity main =
                Robolectric.buildActivity(BaseNavigationDrawerFragmentActivity.class).setup().visible().get();
        final ListView drawer = (ListView) main.findViewById(R.id.microapp_navigation);
        // A one-element array lets the lambda store the row found. It stays -1 until the row
        // appears.
        final int[] agenda = {-1};
        await("the drawer's agenda entry", () -> {
            // The adapter stays null until the drawer's cursor loads, so the loop checks for it on
            // every poll.
            for (int i = 0; drawer.getAdapter() != null && i < drawer.getAdapter().getCount(); i++) {
                Cursor row = (Cursor) drawer.getAdapter().getItem(i);
                // Drawer rows are Cursors, and the agenda entry is the row whose list_id is "101".
                // If several rows match, the last one wins.
                if ("101".equals(row.getString(row.getColumnIndex("list_id")))) {
                    agenda[0] = i;
                }
            }
            return agenda[0] >= 0;
        });
        drawer.performItemClick(drawer, agenda[0], drawer.getAdapter().getItemId(agenda[0]));
        final Fragment[] screen = new Fragment[1];
        // The fragment swap after the click is asynchronous, so the test waits until
        // root_container holds an AgendaViewFragment whose view exists.
        await("the agenda screen", () -> (screen[0] = main.getSupportFragmentManager()
                .findFragmentById(R.id.root_container)) instanceof AgendaViewFragment && screen[0].getView() != null);
        return (AgendaViewFragment) screen[0];
    }

    /** The list of the loaded day page whose rows include this session, or null. */
    public static ListView dayListWith(Fragment parent, String session) {
        // Pages without a view are skipped, since the pager keeps only some pages loaded. The
        // first loaded page that contains the session is returned.
        for (Fragment page : parent.getChildFragmentManager().getFragments()) {
            if (page instanceof AgendaDayListFragment && page.getView() != null) {
                ListView list = (ListView) ((AgendaDayListFragment) page).getAbsListView();
                if (rowNames(list).contains(session)) {
                    return list;
                }
            }
        }
        return null;
    }

    /** The session names of an agenda list's rows. */
    public static List<String> rowNames(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // A null convertView makes a fresh row on every call, so the row is newly bound and
            // not the one drawn on screen.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.agenda_item_name)).getText().toString());
        }
        return names;
    }

    /** The texts of the shown TextViews under a view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // Only the view's own visibility is checked, so a visible TextView under a hidden parent
        // is still collected.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}

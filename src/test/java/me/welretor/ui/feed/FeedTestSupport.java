package me.welretor.ui.feed;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import me.welretor.EventConfigManager;
import me.welretor.api.ApiTestSupport;
import me.welretor.api.model.Admin;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.db.tables.ActivityTable;
import me.welretor.image.Utils;
import me.welretor.ui.itemlists.UtilCursor;
import stubs.server.EventServer;

import static org.junit.Assert.fail;

/**
 * Shared steps of the feed tests: the stand-in server with posts put into its store, a signed-in
 * attendee, a bounded wait off the main looper, and readers of what a list shows.
 */
final class FeedTestSupport {

    private FeedTestSupport() {
    }

    /** Starts (or re-seeds) the stand-in and signs in as Ada Lovelace (501), in an event on UTC. */
    static Context signIn() {
        // A finger on the screen puts it in touch mode, where a list keeps no selected row (and so
        // does not scroll to its loading footer when its rows arrive).
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        // The event config is read, changed and written back so later readers see the UTC zone.
        Context context = ApiTestSupport.signedIn("501");
        Admin event = EventConfigManager.getInstance(context).getEventConfig();
        event.setTimeZone("UTC");
        EventConfigManager.getInstance(context).setEventConfig(event);
        return context;
    }

    /** Puts a group of one post by the given seeded user into the stand-in's feed. */
    static JsonObject seedPost(String activityId, String userId, String notes, String created) {
        // The post starts with empty Likes and Comments arrays, so its card shows no likers.
        JsonObject activity = activity(activityId, userId, "Checkin", created);
        activity.addProperty("MappingId", activityId);
        activity.addProperty("Notes", notes);
        activity.add("Likes", new JsonArray());
        activity.add("Comments", new JsonArray());
        // The group id is "g" plus the activity id, so seeding one activity id twice gives two
        // groups with the same id.
        seedGroup("g" + activityId, activity);
        return activity;
    }

    static JsonObject activity(String activityId, String userId, String type, String created) {
        JsonObject activity = new JsonObject();
        activity.addProperty("Id", activityId);
        activity.addProperty("ActivityId", activityId);
        activity.addProperty("Type", type);
        activity.addProperty("Created", created);
        // The source user is read from the store, so userId must be one of its seeded users.
        activity.add("Source", EventServer.store().byId("Users", userId));
        return activity;
    }

    static void seedGroup(String groupId, JsonObject... activities) {
        JsonObject group = new JsonObject();
        group.addProperty("ActivityGroupId", groupId);
        JsonArray list = new JsonArray();
        for (JsonObject activity : activities) {
            // Every activity is stamped with the id of the group it goes into; the caller's object
            // is changed too.
            activity.addProperty("ActivityGroupId", groupId);
            list.add(activity);
        }
        group.add("Activities", list);
        EventServer.store().collection("ActivityGroups").add(group);
    }

    static JsonObject json(String json) {
        return new JsonParser().parse(json).getAsJsonObject();
    }

    /** Waits up to 15 s for work on other threads, without running the main looper. */
    static void waitOffLooper(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is 15000 ms with a check every 20 ms; the condition runs on this thread, so
        // anything posted to the main looper stays queued.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // A null answer counts as not yet.
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("Timed out waiting for " + what);
    }

    /** Every text shown under the view, rows of lists included. */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A hidden view is skipped with all its children, so hidden text never matches.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Each text ends with a newline, which lets a caller match a text that ends in a given
            // word, as "You\n" does.
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    /** The rows a list view draws, each built by its adapter (the footer included). */
    static List<View> rows(ListView listView) {
        List<View> rows = new ArrayList<View>();
        // With no adapter yet the list is empty, so listTexts gives "" and waits keep polling.
        if (listView.getAdapter() == null) {
            return rows;
        }
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // With no view to reuse, every call builds a fresh row from the adapter's current
            // data, whether or not the list has laid it out.
            rows.add(listView.getAdapter().getView(i, null, listView));
        }
        return rows;
    }

    static String listTexts(ListView listView) {
        StringBuilder sb = new StringBuilder();
        for (View row : rows(listView)) {
            sb.append(texts(row));
        }
        return sb.toString();
    }

    /** The feed item stored locally under this activity id, or null. */
    static ActivityFeedItem storedItem(String activityId) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                ActivityTable.buildbyActivityId(activityId), UtilCursor.IActivityQuery.PROJECTION, null, null, null);
        try {
            // Only the first matching row is read; no row gives null.
            if (cursor != null && cursor.moveToFirst()) {
                return ActivityFeedItem.fromCursor(cursor, Utils.createGsonParser());
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}

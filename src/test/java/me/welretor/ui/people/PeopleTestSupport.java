package me.welretor.ui.people;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import me.welretor.StateManager;
import me.welretor.TestEvent;
import me.welretor.api.ApiTestSupport;
import me.welretor.api.model.v2.User;
import me.welretor.util.CloudConfigFileManager;

/**
 * Shared set-up of the people tests: the stand-in event server, a signed-in attendee of the
 * seeded event, the event's cloud settings, and a bounded wait that keeps the main looper going.
 */
final class PeopleTestSupport {

    private PeopleTestSupport() {
    }

    /** Starts (or re-seeds) the stand-in and signs in as the seeded user with this id. */
    static Context signIn(String userId, String firstName, String lastName) {
        // The signed-in user is given these names and stored back, so screens show them as the
        // signed-in user's name.
        Context context = ApiTestSupport.signedIn(userId);
        User user = StateManager.getUser(context);
        user.setFirstName(firstName);
        user.setLastName(lastName);
        StateManager.setUser(context, user);
        return context;
    }

    /**
     * This writes the JSON as the event's cloud settings without any download.
     */
    static void settings(String json) throws Exception {
        CloudConfigFileManager.saveConfig(RuntimeEnvironment.getApplication(), json);
    }

    /** TestEvent.await that also lets the clock move on, for work that waits on the (paused) Android clock. */
    static void waitFor(String what, final Callable<Boolean> condition) throws Exception {
        TestEvent.await(what, () -> {
            // Each poll moves the paused main looper on by 20 ms, so posted and delayed tasks get
            // to run.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    /** A text field of a JSON object the stand-in stored, or null. */
    static String text(com.google.gson.JsonObject object, String key) {
        // This returns null for a null object, a missing key, or a JSON null value.
        return object == null || !object.has(key) || object.get(key).isJsonNull() ? null : object.get(key).getAsString();
    }

    /** The values of one column of a provider query. */
    static List<String> column(Uri uri, String column) {
        List<String> values = new ArrayList<>();
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{column}, null, null, null);
        // A null cursor gives an empty list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
            cursor.close();
        }
        return values;
    }
}

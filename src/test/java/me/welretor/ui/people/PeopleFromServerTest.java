/*
 * Both tests start from a synced event with seeded users. The first opens People from the drawer
 * and reads the four names its list shows, in order. The second grows the Users collection and
 * moves Grace (502) to the end. It opens the People screen alone until a full page of twenty rows
 * is listed, then checks that a local mention search does not yet find Grace. Typing a mention in
 * a new post must then bring her id in from the server. mentions queries the provider's mention
 * search, and listed reads names from a user list fragment's rows.
 */
package me.welretor.ui.people;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import me.welretor.R;
import me.welretor.StartFlowDriver;
import me.welretor.TestEvent;
import me.welretor.db.tables.UserTable;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.UpdateFragmentActivity;
import me.welretor.ui.itemlists.CUsersListFragment;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.phone.UsersFragmentActivity;
import me.welretor.views.SocialAutoCompleteTextView;
import stubs.server.EventServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * People -> All loads a page of the event's users from the server; a full page tells the mention
 * search to ask the server too.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleFromServerTest {

    @Test
    public void allListsTheEventsAttendees() throws Exception {
        final BaseNavigationDrawerFragmentActivity main = StartFlowDriver.openFromDrawer("501", "People");
        // The list fills asynchronously, so the test waits for four rows before comparing; the
        // expected order is alphabetical by last name.
        PeopleTestSupport.waitFor("the attendees", () -> listed(main.getSupportFragmentManager().findFragmentById(R.id.root_container)).size() == 4);
        assertEquals(Arrays.asList("Grace Hopper", "Katherine Johnson", "Ada Lovelace", "Alan Turing"),
                listed(main.getSupportFragmentManager().findFragmentById(R.id.root_container)));
    }

    @Test
    public void afterAFullPageOfPeopleAMentionIsLookedUpOnTheServer() throws Exception {
        final Context context = TestEvent.syncedAs("501");
        JsonArray users = EventServer.store().collection("Users");
        // remove(1) takes the user at index 1 out of the collection so it can be appended last.
        JsonElement grace = users.remove(1);
        // With the four users the first test lists, removing one and adding 17 gives 20, and
        // appending Grace makes 21, one past the 20-row page awaited below.
        for (int i = 0; i < 17; i++) {
            JsonObject user = new JsonObject();
            user.addProperty("Id", String.valueOf(600 + i));
            user.addProperty("FirstName", "Guest");
            user.addProperty("LastName", "No " + i);
            users.add(user);
        }
        users.add(grace);
        // The People screen on its own: the main screen's feed would store Grace as the author of its posts.
        final UsersFragmentActivity people = StartFlowDriver.start(UsersFragmentActivity.class, new Intent(context, UsersFragmentActivity.class));
        PeopleTestSupport.waitFor("a full page of people", () -> listed(people.getSupportFragmentManager()
                .findFragmentByTag(BaseFragment.MAIN_FRAGMENT_TAG)).size() == 20);
        // Grace lies beyond the loaded page, so the local mention search finds nothing yet.
        assertTrue(mentions(context, "Grace").isEmpty());

        UpdateFragmentActivity post = StartFlowDriver.start(UpdateFragmentActivity.class, UpdateFragmentActivity.createIntent(context, (String) null));
        ((SocialAutoCompleteTextView) post.findViewById(R.id.update_post_text)).append("@hop");
        // After "@hop" is typed in the post field, the wait ends once the provider's mention
        // search returns Grace's id 502.
        PeopleTestSupport.waitFor("Grace from the server", () -> mentions(context, "Grace").contains("502"));
    }

    /** The user ids the mention suggestions read for a typed name. */
    private static List<String> mentions(Context context, String filter) {
        // Column 1 of IMentionQuery.PROJECTION is read as the user id, with rows sorted by
        // first_name and no ids excluded.
        List<String> ids = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(UserTable.buildMentionSearchUri(filter, Collections.<String>emptyList()),
                UtilCursor.IMentionQuery.PROJECTION, null, null, "first_name");
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(1));
        }
        cursor.close();
        return ids;
    }

    private static List<String> listed(Fragment screen) {
        List<String> names = new ArrayList<>();
        // A null or other fragment yields an empty list, so polls on listed simply keep waiting.
        if (screen instanceof CUsersListFragment) {
            AbsListView list = ((CUsersListFragment) screen).getAbsListView();
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, list);
                names.add(((TextView) row.findViewById(R.id.user_list_item_text)).getText().toString());
            }
        }
        return names;
    }
}

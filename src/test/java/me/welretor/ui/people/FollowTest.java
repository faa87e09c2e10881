/*
 * Exercises following between users. Signed in as Ada (501), the follow menu on Alan's profile
 * (503) must create a Follows record on the server and mark 503 as followed in the user context
 * cache. The follow must then appear in Alan's followers list and in Ada's following list. A
 * second test detaches and reattaches a followers list fragment so its view is rebuilt, then
 * checks that a tapped row still opens a profile. listedUsers opens the connections screen twice:
 * first so its refresh reaches the content provider, then to read the rows the tab shows.
 */
package me.welretor.ui.people;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.db.tables.UserTable;
import me.welretor.ui.ConnectionsTabFragment;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.itemlists.ConnectionsListFragmnet;
import me.welretor.ui.phone.ConnectionsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import stubs.server.EventServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FollowTest {

    @Test
    public void followFromProfileShowsOnServerAndInBothUsersLists() throws Exception {
        final Context context = PeopleTestSupport.signIn("501", "Ada", "Lovelace");
        ActivityController<ProfileDisplayFragmentActivity> profile = Robolectric.buildActivity(ProfileDisplayFragmentActivity.class,
                ProfileDisplayFragmentActivity.createProfileActivityIntent("503", context)).setup();
        final ProfileDisplayFragmentActivity activity = profile.get();
        // The menu is clicked only after the hero shows Alan Turing, that is once the profile has
        // loaded.
        PeopleTestSupport.waitFor("the profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView name = (TextView) activity.findViewById(R.id.hero_shot_name);
                return "Alan Turing".equals(name.getText().toString());
            }
        });

        // The follow request reaches the server asynchronously, hence the poll on the server's
        // store below.
        shadowOf(activity).clickMenuItem(R.id.menu_follow);

        PeopleTestSupport.waitFor("the follow on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Scans each Follows record whose FollowerId is 501 for a FollowingId of 503; a
                // missing field comes back as null from PeopleTestSupport.text and does not match.
                for (JsonObject follow : EventServer.store().where("Follows", "FollowerId", "501")) {
                    if ("503".equals(PeopleTestSupport.text(follow, "FollowingId"))) {
                        return true;
                    }
                }
                return false;
            }
        });
        assertTrue(UserContextCacheImpl.getInstance().isFollowing("503"));
        profile.pause().stop().destroy();

        // Alan's followers list and Ada's following list, each refreshed from the server.
        assertEquals(java.util.Collections.singletonList("Ada Lovelace"),
                listedUsers("503", ConnectionsTabFragment.FOLLOWERS_PAGE_ID, "followers", "Ada"));
        assertEquals(java.util.Collections.singletonList("Alan Turing"),
                listedUsers("501", ConnectionsTabFragment.FOLLOWING_PAGE_ID, "following", "Alan"));
    }

    @Test
    public void aFollowersListWhoseViewIsMadeAgainStillOpensAProfileOnTap() throws Exception {
        Context context = PeopleTestSupport.signIn("501", "Ada", "Lovelace");
        final ConnectionsFragmentActivity activity = Robolectric.buildActivity(ConnectionsFragmentActivity.class,
                ConnectionsFragmentActivity.createConnectionsActivityIntent("501", context, ConnectionsTabFragment.FOLLOWERS_PAGE_ID)).setup().visible().get();
        final ConnectionsTabFragment tabs = (ConnectionsTabFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(BaseFragment.MAIN_FRAGMENT_TAG);
        // A one-element array lets the lambda hand the found fragment out, since it cannot assign
        // to a local variable.
        final ConnectionsListFragmnet[] followers = new ConnectionsListFragmnet[1];
        PeopleTestSupport.waitFor("Ada's followers", () -> {
            for (Fragment fragment : tabs.getChildFragmentManager().getFragments()) {
                // One list fragment sits in the child fragment manager per tab, and the tracker
                // constant picks the followers one.
                if (fragment instanceof ConnectionsListFragmnet && "followers".equals(((ConnectionsListFragmnet) fragment).getViewTrackerConstant())) {
                    followers[0] = (ConnectionsListFragmnet) fragment;
                }
            }
            // The wait ends only once that fragment's cursor is loaded and holds one row.
            return followers[0] != null && followers[0].getCursor() != null && followers[0].getCursor().getCount() == 1;
        });
        // The tabs' pager detaches a page it leaves and attaches it again, as a back stack return
        // does: the list gets a new view while the fragment lives on.
        tabs.getChildFragmentManager().beginTransaction().detach(followers[0]).commit();
        // executePendingTransactions runs each commit at once, so the detach completes and the old
        // view is gone before the attach makes a new one.
        tabs.getChildFragmentManager().executePendingTransactions();
        tabs.getChildFragmentManager().beginTransaction().attach(followers[0]).commit();
        tabs.getChildFragmentManager().executePendingTransactions();
        // The list is read after the reattach, so it is the new view; its adapter arrives later,
        // hence the wait.
        final ListView list = (ListView) followers[0].getAbsListView();
        PeopleTestSupport.waitFor("Grace in the new list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        // The row passed to performItemClick is built through the adapter's getView, together with
        // its position and item id.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileDisplayFragmentActivity.class.getName(), profile.getComponent().getClassName());
        // The profile Intent carries the URI for user 502 as its ARGS string extra.
        assertEquals(UserTable.buildGetByUserId("502").toString(), profile.getStringExtra("ARGS"));
    }

    /**
     * Opens the connections screen on a tab; once its server refresh is in the provider, opens it
     * again and reads the names the tab lists.
     */
    private List<String> listedUsers(final String userId, int page, final String tracker, final String expectedFirstName) throws Exception {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        ActivityController<ConnectionsFragmentActivity> first = Robolectric.buildActivity(ConnectionsFragmentActivity.class,
                ConnectionsFragmentActivity.createConnectionsActivityIntent(userId, context, page)).setup();
        // The first screen only starts the refresh; the provider's followed-by or following URI is
        // polled until the expected first name is stored.
        PeopleTestSupport.waitFor("the " + tracker + " of " + userId + " in the provider", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.net.Uri uri = "followers".equals(tracker) ? UserTable.buildUserFollowedByUri(userId)
                        : UserTable.buildUserFollowingUri(userId);
                return PeopleTestSupport.column(uri, "first_name").contains(expectedFirstName);
            }
        });
        // The second screen is then built against a provider that already holds the refreshed
        // rows.
        first.pause().stop().destroy();

        ActivityController<ConnectionsFragmentActivity> second = Robolectric.buildActivity(ConnectionsFragmentActivity.class,
                ConnectionsFragmentActivity.createConnectionsActivityIntent(userId, context, page)).setup().visible();
        final ConnectionsFragmentActivity activity = second.get();
        final ConnectionsTabFragment tabs = (ConnectionsTabFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(BaseFragment.MAIN_FRAGMENT_TAG);
        final List<String> names = new ArrayList<>();
        PeopleTestSupport.waitFor("the " + tracker + " tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // names is cleared at each poll so rows from an earlier attempt are not counted
                // twice; the poll succeeds once any row is read.
                names.clear();
                for (Fragment fragment : tabs.getChildFragmentManager().getFragments()) {
                    if (fragment instanceof ConnectionsListFragmnet && tracker.equals(((ConnectionsListFragmnet) fragment).getViewTrackerConstant())) {
                        ListView list = (ListView) ((ConnectionsListFragmnet) fragment).getAbsListView();
                        ListAdapter adapter = list.getAdapter();
                        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                            // Each row is made through getView with no recycled view, and the name
                            // is read from its text field.
                            View row = adapter.getView(i, null, list);
                            names.add(((TextView) row.findViewById(R.id.user_list_item_text)).getText().toString());
                        }
                    }
                }
                return !names.isEmpty();
            }
        });
        second.pause().stop().destroy();
        return names;
    }
}

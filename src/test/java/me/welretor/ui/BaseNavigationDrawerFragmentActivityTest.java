/*
 * Tests the main navigation drawer activity against the stub EventServer. The cases are: a drawer
 * entry opening its list screen, every entry opening something, a list intent, voting in a poll,
 * leaderboard order, and capturing and uploading a lead. Screens load asynchronously, so most
 * checks poll with TestEvent.await until the expected state appears. The setup signs in user 501,
 * but the leads test opens the drawer as 502.
 */
package me.welretor.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.StartFlowDriver;
import me.welretor.TestEvent;
import me.welretor.api.ApiTestSupport;
import me.welretor.ui.cards.PollCard;
import me.welretor.ui.itemlists.CUsersListFragment;
import me.welretor.ui.phone.LeadListFragmentActivity;
import me.welretor.ui.poll.PollListFragment;
import me.welretor.util.offline.CacheBoundService;
import me.welretor.util.offline.LeadQueueTest;
import stubs.server.EventServer;

import static me.welretor.TestEvent.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseNavigationDrawerFragmentActivityTest {

    private Context mContext;

    @Before
    public void signedIn() {
        mContext = ApiTestSupport.signedIn("501");
    }

    @Test
    public void aDrawerEntryOpensItsListsScreen() throws Exception {
        // Opening People must put a CUsersListFragment in root_container whose TITLE_KEY argument
        // is the entry's name.
        BaseNavigationDrawerFragmentActivity main = StartFlowDriver.openFromDrawer("501", "People");
        ShadowLooper.idleMainLooper();

        Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.root_container);
        assertTrue(screen instanceof CUsersListFragment);
        assertEquals("People", screen.getArguments().getString(BaseFragment.TITLE_KEY));
    }

    @Test
    public void everyDrawerEntryOpensAScreen() throws Exception {
        BaseNavigationDrawerFragmentActivity main = StartFlowDriver.start(BaseNavigationDrawerFragmentActivity.class,
                BaseNavigationDrawerFragmentActivity.createIntent(TestEvent.syncedAs("501")));
        ListAdapter drawer = ((ListView) main.findViewById(R.id.microapp_navigation)).getAdapter();
        // Waits for nine drawer entries. Each row's columns 1 to 3 go to createListFragment, and
        // an entry passes if that returns a fragment or an activity was started instead. Column 2
        // is used as the failure message.
        assertEquals(9, StartFlowDriver.awaitDrawerEntries(main, 9).size());
        for (int i = 0; i < drawer.getCount(); i++) {
            Cursor row = (Cursor) drawer.getItem(i);
            Fragment screen = main.createListFragment(row.getString(1), row.getString(2), row.getString(3));
            assertTrue(row.getString(2), screen != null || shadowOf(main).getNextStartedActivity() != null);
        }
    }

    @Test
    public void aListIntentOpensThatListOnceTheListsAreThere() throws Exception {
        // List 107 is opened by intent, and the check waits because the screen can only appear
        // once the lists are loaded.
        final BaseNavigationDrawerFragmentActivity main = StartFlowDriver.start(BaseNavigationDrawerFragmentActivity.class,
                BaseNavigationDrawerFragmentActivity.createListIntent(mContext, "107"));
        await("the Activity list's screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getSupportFragmentManager().findFragmentByTag(BaseFragment.MAIN_FRAGMENT_TAG) instanceof ActivityFeedFragment;
            }
        });
    }

    @Test
    public void pollsListsTheEventsPollWhereAVoteIsCountedAndItsResultsShown() throws Exception {
        final BaseNavigationDrawerFragmentActivity main = StartFlowDriver.openFromDrawer("501", "Polls");
        final PollCard[] card = {null};
        // Captures the card only once the poll list has exactly one row, and keeps polling until
        // then.
        await("the event's poll", () -> {
            ListView list = screenList(main, PollListFragment.class);
            if (list != null && list.getAdapter() != null && list.getAdapter().getCount() == 1) {
                card[0] = (PollCard) list.getAdapter().getView(0, null, list);
            }
            return card[0] != null;
        });
        assertEquals("Which language did you learn first?", ((TextView) card[0].findViewById(R.id.poll_card_poll_name)).getText().toString());

        card[0].findViewById(R.id.poll_card_action_button).performClick();
        // Clicking the card's action button starts a plain activity, whose options list then gets
        // a click on position 1.
        final ListView options = (ListView) StartFlowDriver.nextPlain(main).findViewById(R.id.poll_options);
        shadowOf(options).performItemClick(1);
        final String counted = main.getString(R.string.poll_option_votes, "Lisp", 1);
        // Waits until option 1's label becomes the votes string formatted with Lisp and a count of
        // 1. The server's count for poll 401 must then also be 1.
        await("the counted vote", () -> counted.equals(options.getAdapter().getItem(1)));
        assertEquals(1, EventServer.store().byId("Polls", "401").getAsJsonObject("Responses").get("Count").getAsInt());
    }

    @Test
    public void leaderboardListsUsersByTheServersScores() throws Exception {
        final BaseNavigationDrawerFragmentActivity main = StartFlowDriver.openFromDrawer("501", "Leaderboard");
        // Gives user 504 a score of 400 on the server after the screen opens. The await keeps
        // re-reading the list until the order puts Katherine first.
        EventServer.store().byId("Users", "504").addProperty("Score", 400);
        final List<String> expected = Arrays.asList("1. Katherine Johnson", "2. Grace Hopper", "3. Alan Turing", "4. Ada Lovelace");
        await("the leaderboard", () -> expected.equals(names(screenList(main, LeaderBoardFragment.class))));
    }

    @Test
    public void leadsOpensTheLeadListWhereACapturedLeadIsUploaded() throws Exception {
        BaseNavigationDrawerFragmentActivity main = StartFlowDriver.openFromDrawer("502", "Leads");
        LeadListFragmentActivity leads = (LeadListFragmentActivity) StartFlowDriver.nextPlain(main);
        shadowOf(leads).clickMenuItem(R.id.menu_capture_lead);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.lead_capture_scanned_data)).setText("badge-0042");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final Application app = leads.getApplication();
        final CacheBoundService[] running = new CacheBoundService[1];
        // On each poll, any started upload services are run through
        // LeadQueueTest.runStartedUploads, with the one-element array shared across the polls. The
        // wait ends when the server holds one lead.
        await("the lead on the server", () -> {
            LeadQueueTest.runStartedUploads(app, running);
            return EventServer.store().collection("Leads").size() == 1;
        });
        assertEquals("badge-0042", EventServer.store().collection("Leads").get(0).getAsJsonObject().get("ScannedData").getAsString());
    }

    /**
     * Returns null until root_container holds a fragment of the given type with a created view, so
     * polling callers just try again.
     */
    private static ListView screenList(BaseNavigationDrawerFragmentActivity main, Class<? extends BaseListFragment> type) {
        Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.root_container);
        return type.isInstance(screen) && screen.getView() != null ? (ListView) ((BaseListFragment) screen).getAbsListView() : null;
    }

    /**
     * Collects each row's user_list_item_text, and returns an empty list when the list or its
     * adapter is null.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.user_list_item_text)).getText().toString());
        }
        return names;
    }
}

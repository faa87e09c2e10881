/*
 * Follows a vote from a session's details screen to the server. The test waits for the pager to
 * offer two tabs, switches to the second one, finds the first poll card in the
 * SessionPollListFragment's list and taps its action button. The PollFragmentActivity is built
 * from the recorded intent, and the second option is clicked. The test then waits for that
 * option's label to turn into the formatted vote count. Finally it checks the server's response
 * count for the poll and that the other option shows zero votes.
 */
package me.welretor.ui.poll;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.TestEvent;
import me.welretor.ui.agenda.details.SessionPollListFragment;
import me.welretor.ui.cards.PollCard;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import stubs.server.EventServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PollVoteTest {

    @Test
    public void voteOnTheKeynotePollIsCountedByTheServerAndShown() throws Exception {
        Context context = TestEvent.syncedAs("501");
        final ItemDetailsFragmentActivity details = Robolectric.buildActivity(ItemDetailsFragmentActivity.class,
                ItemDetailsFragmentActivity.createItemDetailsIntent("201", context)).setup().visible().get();
        // The user opens the Polls tab next to the session's Info.
        final ViewPager pager = (ViewPager) details.findViewById(R.id.item_details_pager);
        TestEvent.await("the keynote's Polls tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two pages mean the polls tab has been added. Moving to index 1 any earlier could
                // target a page that does not exist yet.
                return pager.getAdapter() != null && pager.getAdapter().getCount() == 2;
            }
        });
        pager.setCurrentItem(1);
        // A single-element array lets the anonymous Callable store the card it finds, since
        // captured locals must be effectively final.
        final PollCard[] card = {null};
        TestEvent.await("the keynote's poll card", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The pager's pages are child fragments of the main fragment, so they are searched
                // in its child manager rather than the activity's manager.
                Fragment main = details.getSupportFragmentManager().findFragmentByTag("main");
                for (Fragment page : main.getChildFragmentManager().getFragments()) {
                    // A page without a view has not been created yet and has no list to read.
                    if (page instanceof SessionPollListFragment && page.getView() != null) {
                        ListView list = (ListView) ((SessionPollListFragment) page).getAbsListView();
                        ListAdapter adapter = list.getAdapter();
                        // Position 0 is the padded header.
                        if (adapter != null && adapter.getCount() > 1) {
                            card[0] = (PollCard) adapter.getView(1, null, list);
                        }
                    }
                }
                return card[0] != null;
            }
        });

        card[0].findViewById(R.id.poll_card_action_button).performClick();
        // The action button's start is only recorded, so the poll screen is built by hand from the
        // same intent.
        Intent started = shadowOf(details).getNextStartedActivity();
        PollFragmentActivity poll = Robolectric.buildActivity(PollFragmentActivity.class, started).setup().get();
        final ListView options = (ListView) poll.findViewById(R.id.poll_options);
        // Before the vote, the second option shows its bare text.
        assertEquals("No", options.getAdapter().getItem(1));
        shadowOf(options).performItemClick(1);

        // The expected label comes from the app's own string resource, formatted for one vote on
        // the second option, so it follows the resource's wording.
        final String counted = poll.getString(R.string.poll_option_votes, "No", 1);
        TestEvent.await("the counted vote", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return counted.equals(options.getAdapter().getItem(1));
            }
        });
        JsonObject responses = EventServer.store().byId("Polls", "402").getAsJsonObject("Responses");
        // A count of 1 on the poll's Responses shows that the single vote reached the server.
        assertEquals(1, responses.get("Count").getAsInt());
        // The option that was not chosen is also relabelled, with zero votes.
        assertEquals(poll.getString(R.string.poll_option_votes, "Yes", 0), options.getAdapter().getItem(0));
    }
}

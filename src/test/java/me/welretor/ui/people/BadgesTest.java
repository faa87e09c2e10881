/*
 * Drives Ada's own profile through app start, the settings download and a data sync, then checks
 * several things in turn: the achievements card lists the earned badge before the locked one, a
 * badge opens its details, and the card opens the full grid with locked badges. A later
 * server-side edit must rebuild that grid. The order matters: the settings must be saved and the
 * sync done before the profile is built, or the card has nothing to count. The merge check
 * compares against the adapter captured before the second sync.
 */
package me.welretor.ui.people;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.StartFlowDriver;
import me.welretor.TestEvent;
import me.welretor.api.model.Badge;
import me.welretor.ui.BadgesFragment;
import me.welretor.ui.phone.BadgeFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.util.CloudConfigFileManager;
import stubs.server.EventServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BadgesTest {

    @Test
    public void profileShowsEarnedBadgesBeforeLockedOnesAndOpensOne() throws Exception {
        final Context context = PeopleTestSupport.signIn("501", "Ada", "Lovelace");
        // The app's start downloads the event's settings from the stand-in's seed, ShowUserBadges among them.
        StartFlowDriver.launch();
        // waitFor idles the main looper in 20 ms steps between polls, so the asynchronous config
        // download can finish.
        PeopleTestSupport.waitFor("the event's settings", () -> CloudConfigFileManager.hasConfig(context));
        // The event's badges come with the data sync.
        TestEvent.sync();

        final ProfileDisplayFragmentActivity activity = Robolectric.buildActivity(ProfileDisplayFragmentActivity.class,
                ProfileDisplayFragmentActivity.createProfileActivityIntent("501", context)).setup().get();
        // The card fills asynchronously, so the subtitle is polled; the text "1 of 2 earned" shows
        // that both badges arrived and one of them counts as earned, before any grid row is read.
        PeopleTestSupport.waitFor("the achievements card", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView subtitle = (TextView) activity.findViewById(R.id.achievements_card_subtitle);
                return subtitle != null && "1 of 2 earned".equals(subtitle.getText().toString());
            }
        });

        // Ada has earned "Early Bird"; "Networker" is still locked and comes after it.
        ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.achievements_card_grid)).getChildAt(0);
        // Both badges sit in the card's first grid row, with the earned one at index 0.
        assertEquals(2, row.getChildCount());
        assertEquals("Early Bird", ((TextView) row.getChildAt(0).findViewById(R.id.badge_name)).getText().toString());
        assertEquals("Networker", ((TextView) row.getChildAt(1).findViewById(R.id.badge_name)).getText().toString());

        // Robolectric records the started Intent instead of launching it, so the details activity
        // is built from that Intent by hand.
        row.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BadgeFragmentActivity.class.getName(), started.getComponent().getClassName());
        BadgeFragmentActivity details = Robolectric.buildActivity(BadgeFragmentActivity.class, started).setup().get();
        assertEquals("Networker", ((TextView) details.findViewById(R.id.badge_title)).getText().toString());
        assertEquals("Followed five people", ((TextView) details.findViewById(R.id.badge_description)).getText().toString());

        // A tap on the card of one's own profile opens the badge grid, locked badges included.
        activity.findViewById(R.id.profile_achievements_card).performClick();
        // The SHOW_LOCKED extra defaults to false when absent; only true lets the grid include the
        // locked Networker.
        Activity grid = StartFlowDriver.nextPlain(activity);
        assertTrue(grid.getIntent().getBooleanExtra(BadgesFragment.SHOW_LOCKED, false));
        final GridView badges = (GridView) grid.findViewById(R.id.badges_gridview);
        // The grid's adapter is set after a load, so the test waits for both items instead of
        // reading at once.
        PeopleTestSupport.waitFor("the badge grid", () -> badges.getAdapter() != null && badges.getAdapter().getCount() == 2);
        assertTrue(((Badge) badges.getAdapter().getItem(0)).isAcquired);
        assertEquals("Networker", ((Badge) badges.getAdapter().getItem(1)).getName());
        assertFalse(((Badge) badges.getAdapter().getItem(1)).isAcquired);

        // A later sync changes a badge in the table: the grid merges anew, Networker still locked.
        final ListAdapter merged = badges.getAdapter();
        // Editing the stored record with id 2 and moving its Updated stamp to the current whole
        // second makes the next sync see a changed badge.
        JsonObject networker = EventServer.store().byId("Badges", "2");
        networker.addProperty("Description", "Followed ten people");
        networker.addProperty("Updated", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        TestEvent.sync();
        // A new adapter instance, compared by reference with the one held before the sync, marks
        // that the grid merged again; the acquired flags must come through that merge unchanged.
        PeopleTestSupport.waitFor("the grid merged again", () -> badges.getAdapter() != merged);
        assertEquals(2, badges.getAdapter().getCount());
        assertTrue(((Badge) badges.getAdapter().getItem(0)).isAcquired);
        assertFalse(((Badge) badges.getAdapter().getItem(1)).isAcquired);
        // The new description is polled rather than asserted at once.
        PeopleTestSupport.waitFor("the changed badge in the grid",
                () -> "Followed ten people".equals(((Badge) badges.getAdapter().getItem(1)).getDescription()));
    }
}

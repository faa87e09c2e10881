/*
 * Robolectric tests of the activity feed, signed in through FeedTestSupport before each test. The
 * first test opens the main navigation screen and waits for two seeded posts. It then opens the
 * hashtag feed for welretor, waits until that tag's groups are stored and fires the content change
 * itself. Finally it checks that only the tagged post appears, under a #welretor title. The second
 * test seeds 25 extra posts, expects a first page of 20 rows, then selects the last row and keeps
 * laying the list out until it holds 28 rows.
 */
package me.welretor.ui.feed;

import android.database.Cursor;
import android.net.Uri;
import android.view.View.MeasureSpec;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.nhaarman.listviewanimations.BaseAdapterDecorator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.cache.cursoradaptors.ActivityCursorAdapter;
import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.ui.ActivityFeedFragmentActivity;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.activityfeed.HashtagFeedFragmentActivity;
import me.welretor.ui.itemlists.UtilCursor;

import static me.welretor.ui.feed.FeedTestSupport.listTexts;
import static me.welretor.ui.feed.FeedTestSupport.seedPost;
import static me.welretor.TestEvent.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The feed: the main screen shows the stand-in's posts, the hashtag feed only the posts
 * with that tag, and scrolling to the end of a long feed loads the next page.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityFeedTest {

    @Before
    public void setUp() {
        FeedTestSupport.signIn();
    }

    @Test
    public void mainScreenShowsPostsAndHashtagFeedShowsOnlyItsTag() throws Exception {
        BaseNavigationDrawerFragmentActivity main = Robolectric.buildActivity(BaseNavigationDrawerFragmentActivity.class).setup().get();
        final ListView feed = (ListView) main.findViewById(R.id.base_list_list);
        await("the posts in the main screen's feed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String shown = listTexts(feed);
                // Both posts are required, so the untagged one is known to be in the data before
                // the tag feed is checked for its absence.
                return shown.contains("Great start at #welretor!") && shown.contains("Who else is at the compiler workshop?");
            }
        });
        assertTrue(listTexts(feed).contains("Grace Hopper"));

        final HashtagFeedFragmentActivity tagFeed = Robolectric.buildActivity(HashtagFeedFragmentActivity.class,
                HashtagFeedFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), "welretor")).setup().get();
        final ListView tagList = (ListView) tagFeed.findViewById(R.id.base_list_list);
        // The feed's store notifies activity_group; a device hands that on to the tag feed's observer of
        // activity_group/user/welretor too, Robolectric only to observers of that URI and its ancestors.
        final Uri tagGroups = ActivityGroupTable.buildActivitiesByActivityGroupingIdUri("welretor");
        await("the tag's feed stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The query reads the same grouping URI the tag feed observes, newest first; the
                // finally block closes each poll's cursor so repeated polls do not leak cursors.
                Cursor cursor = tagFeed.getContentResolver().query(tagGroups, UtilCursor.IActivityGroupsQuery.PROJECTION, null, null, "updated DESC");
                try {
                    return cursor.getCount() > 0;
                } finally {
                    cursor.close();
                }
            }
        });
        // The change is sent only after rows exist, so the tag feed's reload is sure to find the
        // tagged post.
        tagFeed.getContentResolver().notifyChange(tagGroups, null);
        await("the tagged post in the hashtag feed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listTexts(tagList).contains("Great start at #welretor!");
            }
        });
        assertFalse(listTexts(tagList).contains("Who else is at the compiler workshop?"));
        // The action bar title is the tag prefixed with a hash sign.
        assertEquals("#welretor", tagFeed.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        for (int i = 0; i < 25; i++) {
            // The minutes 00 to 24 give each post a distinct time, so post 24 is the newest and
            // post 0 the oldest in an order by time.
            seedPost("p" + i, "502", "Post number " + i, String.format("2026-05-01T09:%02d:00Z", i));
        }
        ActivityFeedFragmentActivity activity = Robolectric.buildActivity(ActivityFeedFragmentActivity.class).setup().get();
        final ListView feed = (ListView) activity.findViewById(R.id.base_list_list);
        await("the first page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A count of 20 with post 7 present and, as asserted next, post 4 absent shows
                // that the first page holds the newest posts. The trailing newline stops a number
                // from matching as the prefix of a longer one. The itemRows check waits for the
                // second loader, after which paging can start.
                return feedRows(feed) == 20 && listTexts(feed).contains("Post number 7\n") && itemRows(feed) == 20;
            }
        });
        assertFalse(listTexts(feed).contains("Post number 4\n"));

        // The list reports a scroll to its last rows, as it does when the user gets there.
        feed.setSelection(feed.getCount() - 1);
        // getCount includes the footer, so the selection lands on the last row; the next page then
        // arrives asynchronously.
        await("the second page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll measures and lays the list out at 480 by 800, so it binds its rows and
                // reports the scroll to its end.
                feed.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
                feed.layout(0, 0, 480, 800);
                return feedRows(feed) == 28;
            }
        });
        // Post 0, the oldest, is on the second page.
        assertTrue(listTexts(feed).contains("Post number 0\n"));
    }

    /** The posts the feed's second loader has delivered; paging starts only after that. */
    private static int itemRows(ListView feed) {
        // The adapter is unwrapped in two steps: the HeaderViewListAdapter holds the animation
        // decorator, which holds the ActivityCursorAdapter; a change to either wrapper breaks
        // these casts.
        BaseAdapterDecorator shown = (BaseAdapterDecorator) ((HeaderViewListAdapter) feed.getAdapter()).getWrappedAdapter();
        Cursor items = ((ActivityCursorAdapter) shown.getDecoratedBaseAdapter()).getItemCursor();
        // A null or closed cursor counts as zero, so the poll keeps waiting instead of throwing.
        return items == null || items.isClosed() ? 0 : items.getCount();
    }

    private static int feedRows(ListView feed) {
        // Footer views are subtracted so a loading footer is not counted as a post, and with no
        // adapter yet the count is 0.
        return feed.getAdapter() == null ? 0 : feed.getAdapter().getCount() - feed.getFooterViewsCount();
    }
}

/*
 * Clicks the like control on the first feed row twice. The first click must reach EventServer's
 * store, the locally stored item a2 and the drawn likers' line. Before the second click, failNext
 * makes the server refuse the DELETE. The test then checks that the local unlike appears first and
 * is later rolled back. storedItem reads a2 back through the content resolver, and likedByMe scans
 * its likes for user 501.
 */
package me.welretor.ui.feed;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.v2.LikeCheckIn;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.ui.ActivityFeedFragmentActivity;
import stubs.server.EventServer;

import static me.welretor.ui.feed.FeedTestSupport.listTexts;
import static me.welretor.ui.feed.FeedTestSupport.rows;
import static me.welretor.ui.feed.FeedTestSupport.storedItem;
import static me.welretor.TestEvent.await;
import static org.junit.Assert.assertTrue;

/**
 * Like and unlike a post from its card (CheckinLikerJob): the like shows at once
 * ("You" in the likers' line) and reaches the server; when the server refuses an unlike, the like
 * comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class LikeTest {

    @Before
    public void setUp() {
        FeedTestSupport.signIn();
    }

    @Test
    public void likeShowsAndReachesServerAndAFailedUnlikeIsUndone() throws Exception {
        ActivityFeedFragmentActivity activity = Robolectric.buildActivity(ActivityFeedFragmentActivity.class).setup().get();
        final ListView feed = (ListView) activity.findViewById(R.id.base_list_list);
        // This test seeds no post, so the awaited text comes from the data that signIn leaves in
        // the server's store.
        await("the post", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listTexts(feed).contains("Who else is at the compiler workshop?");
            }
        });

        // rows() rebuilds the first row from the adapter on each call, so every click acts on the
        // row's current like state.
        rows(feed).get(0).findViewById(R.id.like_button_progress).performClick();
        await("the like on the server and in the feed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !EventServer.store().where("Likes", "UserId", "501").isEmpty()
                        && likedByMe(storedItem("a2")) && listTexts(feed).contains("You");
            }
        });

        // Only the next DELETE on a2's likes is refused, with a 500 error, so the like already
        // made stays on the server.
        EventServer.failNext("DELETE checkins/a2/likes", 500, "Try again later.", 500);
        rows(feed).get(0).findViewById(R.id.like_button_progress).performClick();
        // The main looper stays still here, so the server's answer cannot be delivered before the
        // local unlike has been seen.
        FeedTestSupport.waitOffLooper("the unlike to be applied locally", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The cache's like flag is read while the main looper stays still, which shows
                // that the unlike was applied before any answer came back.
                return !UserContextCacheImpl.getInstance().isLiked(storedItem("a2"));
            }
        });
        await("the refused unlike to be undone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ActivityFeedItem item = storedItem("a2");
                // Matching "You\n" needs a text view whose text ends in "You", because texts()
                // puts a newline after each text view.
                return UserContextCacheImpl.getInstance().isLiked(item) && likedByMe(item) && listTexts(feed).contains("You\n");
            }
        });
        // The refused unlike left the server's like record for user 501 in place.
        assertTrue(!EventServer.store().where("Likes", "UserId", "501").isEmpty());
    }

    private static boolean likedByMe(ActivityFeedItem item) {
        // A missing item or like list counts as not liked, so the waits above keep polling while
        // a2 is not yet stored.
        if (item == null || item.getLikes() == null) {
            return false;
        }
        for (LikeCheckIn like : item.getLikes()) {
            if (like.getUser() != null && "501".equals(like.getUser().getId())) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Drives the feed screen through Robolectric and follows its intents into the next screens. Each
 * test seeds activity groups into EventServer's store, builds ActivityFeedFragmentActivity and
 * waits with await until the list shows the seeded card. It then clicks a row or a view and builds
 * the activity named by the captured intent. setUp signs in user 501 before each test, and the
 * follow activities take their Source, user 502, from the store through activity().
 */
package me.welretor.ui.feed;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.ui.ActivityFeedFragmentActivity;
import me.welretor.ui.image.GalleryImageFragment;
import me.welretor.ui.image.GalleryImageFragmentActivity;
import me.welretor.ui.phone.ActivityInfoExpandedFragmentActivity;

import static me.welretor.ui.feed.FeedTestSupport.activity;
import static me.welretor.ui.feed.FeedTestSupport.json;
import static me.welretor.ui.feed.FeedTestSupport.listTexts;
import static me.welretor.ui.feed.FeedTestSupport.rows;
import static me.welretor.ui.feed.FeedTestSupport.seedGroup;
import static me.welretor.ui.feed.FeedTestSupport.seedPost;
import static me.welretor.ui.feed.FeedTestSupport.texts;
import static me.welretor.TestEvent.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The expanded view of one activity: a grouped follow reads "N people" in the feed and a tap
 * opens it in full with every followed user. A post's photo opens at full size.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpandedActivityTest {

    @Before
    public void setUp() {
        // Runs before each test, so the signed-in user and the event's UTC time zone are in place
        // before any activity is built.
        FeedTestSupport.signIn();
    }

    @Test
    public void groupedFollowOpensExpandedWithEveryUser() throws Exception {
        // Two follows by user 502 go into the one group "gf". The feed is expected to fold them
        // into a single card that counts 2 people, not to draw one row per activity.
        JsonObject follow1 = activity("601", "502", "Following", "2026-06-11T09:00:00Z");
        follow1.add("Target", json("{\"Id\":\"503\",\"Name\":\"Alan Turing\",\"DataType\":\"user\"}"));
        JsonObject follow2 = activity("602", "502", "Following", "2026-06-11T09:01:00Z");
        follow2.add("Target", json("{\"Id\":\"504\",\"Name\":\"Katherine Johnson\",\"DataType\":\"user\"}"));
        seedGroup("gf", follow1, follow2);

        ActivityFeedFragmentActivity feedActivity = Robolectric.buildActivity(ActivityFeedFragmentActivity.class).setup().get();
        final ListView feed = (ListView) feedActivity.findViewById(R.id.base_list_list);
        await("the follow card", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listTexts(feed).contains("Grace Hopper is now following 2 people");
            }
        });
        // The collapsed card shows a count instead of names, so the second followed user's name
        // must not appear in it.
        assertFalse(listTexts(feed).contains("Katherine Johnson"));

        // rows() builds fresh row views from the adapter, and performItemClick is given that view,
        // its position and the adapter's id, so the click goes through the list's item listener.
        feed.performItemClick(rows(feed).get(0), 0, feed.getAdapter().getItemId(0));
        Intent intent = shadowOf(feedActivity).getNextStartedActivity();
        assertEquals(ActivityInfoExpandedFragmentActivity.class.getName(), intent.getComponent().getClassName());

        // The expanded screen is built from the captured intent, so the extras the feed put into
        // it are all that identify the activity to show.
        final ActivityInfoExpandedFragmentActivity expanded = Robolectric.buildActivity(ActivityInfoExpandedFragmentActivity.class, intent)
                .setup().get();
        await("both followed users", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String shown = texts(expanded.findViewById(R.id.activity_list_item_info));
                return shown.contains("Alan Turing") && shown.contains("Katherine Johnson");
            }
        });
        // The title is the name of the source user, taken from the Source that both follows carry.
        assertEquals("Grace Hopper", expanded.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void tappingAPostsPhotoOpensItFullSize() throws Exception {
        JsonObject post = seedPost("a3", "502", "Our booth", "2026-06-11T09:00:00Z");
        // The images are added after seedPost has put the object into its group. The visible
        // header image checked below shows that the feed read them.
        post.add("Images", new JsonParser().parse(
                "[{\"Url\":\"http://127.0.0.1:1/booth.png\",\"ThumbnailUrl\":\"http://127.0.0.1:1/booth_t.png\"}]"));

        ActivityFeedFragmentActivity feedActivity = Robolectric.buildActivity(ActivityFeedFragmentActivity.class).setup().get();
        final ListView feed = (ListView) feedActivity.findViewById(R.id.base_list_list);
        await("the post", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listTexts(feed).contains("Our booth");
            }
        });
        View image = rows(feed).get(0).findViewById(R.id.checkin_header_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        Intent intent = shadowOf(feedActivity).getNextStartedActivity();
        assertEquals(GalleryImageFragmentActivity.class.getName(), intent.getComponent().getClassName());
        // The extra must be the full-size Url, not the ThumbnailUrl from the same entry.
        assertEquals("http://127.0.0.1:1/booth.png", intent.getStringExtra(GalleryImageFragment.IMAGE_URL));

        GalleryImageFragmentActivity gallery = Robolectric.buildActivity(GalleryImageFragmentActivity.class, intent).setup().get();
        assertTrue(gallery.findViewById(R.id.gallery_image_view) != null);
    }
}

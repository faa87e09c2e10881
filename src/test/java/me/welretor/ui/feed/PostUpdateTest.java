/*
 * Covers the post screen in three tests. The first runs the whole path: the feed's floating button
 * starts UpdateFragmentActivity for a result, and the test writes a mention and a hashtag into its
 * SocialAutoCompleteTextView and posts. It then reads the points card and the result intent,
 * checks the stored Checkins record and its MetadataTags, hands the result back to the feed and
 * waits for the new post. The second test checks that a backspace inside a mention removes it
 * together with its tag. The third calls MetadataTagsTokenizer directly on hand-made strings.
 */
package me.welretor.ui.feed;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.StartFlowDriver;
import me.welretor.api.model.v2.User;
import me.welretor.ui.ActivityFeedFragmentActivity;
import me.welretor.ui.MetadataTagsTokenizer;
import me.welretor.ui.UpdateFragmentActivity;
import me.welretor.views.SocialAutoCompleteTextView;
import stubs.server.EventServer;

import static me.welretor.ui.feed.FeedTestSupport.listTexts;
import static me.welretor.TestEvent.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Posting: the feed's button opens the post screen; a post with a mention and a
 * hashtag reaches the server with its tags, the post screen shows the points it won and ends asking
 * for a refresh, and the feed then shows the post. The tokenizer's rule decides what starts a mention or hashtag search.
 */
@RunWith(RobolectricTestRunner.class)
public class PostUpdateTest {

    @Before
    public void setUp() {
        FeedTestSupport.signIn();
    }

    @Test
    public void postWithMentionAndHashtagReachesServerAndFeed() throws Exception {
        ActivityFeedFragmentActivity feedActivity = Robolectric.buildActivity(ActivityFeedFragmentActivity.class).setup().get();
        // The feed starts the post screen for a result, so the intent is read with
        // getNextStartedActivityForResult, and the same intent is passed back with the result
        // further down.
        feedActivity.findViewById(R.id.button_floating_action).performClick();
        Intent postIntent = shadowOf(feedActivity).getNextStartedActivityForResult().intent;
        assertEquals(UpdateFragmentActivity.class.getName(), postIntent.getComponent().getClassName());

        final UpdateFragmentActivity postActivity = Robolectric.buildActivity(UpdateFragmentActivity.class, postIntent).setup().get();
        SocialAutoCompleteTextView text = (SocialAutoCompleteTextView) postActivity.findViewById(R.id.update_post_text);
        mentionGrace(text);
        text.append("opened the #summit today");
        postActivity.findViewById(R.id.update_post_button).performClick();

        await("the post screen to finish", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return postActivity.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(postActivity).getResultCode());
        // The post won points: the post screen shows them on the points card, with the new score.
        Activity cards = StartFlowDriver.nextPlain(postActivity);
        assertEquals("+10", ((TextView) cards.findViewById(R.id.point_awarded)).getText().toString());
        assertEquals("Total points: 130", ((TextView) cards.findViewById(R.id.confirmation_card_points_info_total_points)).getText().toString());
        Intent result = shadowOf(postActivity).getResultIntent();
        // shouldRefresh is the flag that the feed is handed below and that leads it to reload its
        // list.
        assertTrue(result.getBooleanExtra("shouldRefresh", false));

        // The stored Notes keep the mention as plain text. The tags carry the mentioned user's id
        // 502 and the hashtag word without its '#'.
        List<JsonObject> posts = EventServer.store().where("Checkins", "Notes", "@Grace Hopper opened the #summit today");
        assertEquals(1, posts.size());
        String tags = posts.get(0).get("MetadataTags").toString();
        assertTrue(tags, tags.contains("\"Mention\"") && tags.contains("\"502\""));
        assertTrue(tags, tags.contains("\"Hashtag\"") && tags.contains("\"summit\""));

        // receiveResult delivers the captured result to the feed as a finished child activity
        // would. Only after that is the new post expected in the list.
        shadowOf(feedActivity).receiveResult(postIntent, Activity.RESULT_OK, result);
        final ListView feed = (ListView) feedActivity.findViewById(R.id.base_list_list);
        await("the new post in the feed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listTexts(feed).contains("@Grace Hopper opened the #summit today");
            }
        });
    }

    @Test
    public void aBackspaceInsideAMentionTakesOutTheWholeMention() {
        // createIntent with a null argument opens an empty post screen without going through the
        // feed.
        UpdateFragmentActivity post = Robolectric.buildActivity(UpdateFragmentActivity.class,
                UpdateFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), (String) null)).setup().get();
        SocialAutoCompleteTextView text = (SocialAutoCompleteTextView) post.findViewById(R.id.update_post_text);
        mentionGrace(text);
        text.append("hello");
        // The cursor after "Hopper": a backspace there takes its "r".
        text.setSelection(13);
        // With the cursor inside the mention, a single DEL key event is expected to remove all 13
        // characters of the mention rather than only the "r", and to drop its tag from
        // getMetadataTags.
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals(" hello", text.getText().toString());
        assertTrue(text.getMetadataTags().isEmpty());
    }

    /** The text starts with a mention of Grace Hopper (502), as a reply to her. */
    private static void mentionGrace(SocialAutoCompleteTextView text) {
        User grace = new User();
        grace.setId("502");
        grace.setFirstName("Grace");
        grace.setLastName("Hopper");
        text.setText("@Grace Hopper");
        // setText alone gives only characters. addReplyUserMention ties them to user 502, so a tag
        // goes out with the post and the backspace test sees the mention removed as a whole.
        text.addReplyUserMention(grace);
    }

    @Test
    public void onlyAnAtOrHashAtTheStartOfAWordStartsASearch() {
        final StringBuilder searches = new StringBuilder();
        // The callback records every search it is asked for, in order, so the last string shows
        // exactly which calls fired. The second constructor argument is passed as 0.
        MetadataTagsTokenizer tokenizer = new MetadataTagsTokenizer(new MetadataTagsTokenizer.MetadataTagsCallback() {
            @Override
            public void searchTag(String filter) {
                searches.append("@").append(filter).append(' ');
            }

            @Override
            public void searchHashtag(String filter) {
                searches.append("#").append(filter).append(' ');
            }
        }, 0);

        // findTokenStart returns the index just after the '@'. In "hi @Gra" the '@' is at index 3,
        // so the result is 4, and the filter "Gra" is searched.
        assertEquals(4, tokenizer.findTokenStart("hi @Gra", 7));
        assertEquals(5, tokenizer.findTokenStart("see #sum", 8));
        // An e-mail address or a word with '#' inside is no tag; the token end is the blank.
        assertEquals(9, tokenizer.findTokenStart("ada@mail.com", 9));
        assertEquals(4, tokenizer.findTokenStart("C#is", 4));
        // From position 3 in "#a #bc d", the token ends at index 6, the blank after "#bc".
        assertEquals(6, tokenizer.findTokenEnd("#a #bc d", 3));
        assertEquals("@Gra #sum ", searches.toString());
        // terminateToken leaves a chosen name as it is and adds no separator.
        assertEquals("Grace Hopper", tokenizer.terminateToken("Grace Hopper").toString());
    }
}

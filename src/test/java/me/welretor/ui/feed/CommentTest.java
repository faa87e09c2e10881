/*
 * Robolectric tests of post comments, signed in through FeedTestSupport before each test. The
 * first test taps the comment view on the first feed row and builds the comments activity from the
 * captured intent. It then, in order, sends a comment the server accepts, sends a comment whose
 * POST is forced to fail, and deletes the first comment with a long press. After each step it
 * checks the server store, the locally stored post a2 and the list text. The second test drives
 * CheckinDetailsAdapter directly and removes a comment that has no id.
 */
package me.welretor.ui.feed;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.v2.CheckinComment;
import me.welretor.ui.CheckinDetailsAdapter;
import me.welretor.ui.ActivityFeedFragmentActivity;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import stubs.server.EventServer;

import static me.welretor.ui.feed.FeedTestSupport.listTexts;
import static me.welretor.ui.feed.FeedTestSupport.rows;
import static me.welretor.ui.feed.FeedTestSupport.storedItem;
import static me.welretor.TestEvent.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Comments (CheckinCommentJob): the card's comment button opens the post's comments; a
 * comment shows at once and reaches the server; one the server refuses is taken back; one's own
 * comment can be deleted, on the server too.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    @Before
    public void setUp() {
        FeedTestSupport.signIn();
    }

    @Test
    public void commentShowsReachesServerIsUndoneOnErrorAndCanBeDeleted() throws Exception {
        ActivityFeedFragmentActivity feedActivity = Robolectric.buildActivity(ActivityFeedFragmentActivity.class).setup().get();
        final ListView feed = (ListView) feedActivity.findViewById(R.id.base_list_list);
        await("the post", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listTexts(feed).contains("Who else is at the compiler workshop?");
            }
        });
        rows(feed).get(0).findViewById(R.id.activity_comment_view).performClick();
        // Robolectric only records the started activity, so the comments screen is built from the
        // captured intent.
        Intent intent = shadowOf(feedActivity).getNextStartedActivity();
        assertEquals(CheckinCommentsFragmentActivity.class.getName(), intent.getComponent().getClassName());

        CheckinCommentsFragmentActivity comments = Robolectric.buildActivity(CheckinCommentsFragmentActivity.class, intent).setup().get();
        final ListView list = (ListView) comments.findViewById(R.id.checkin_comments_list);
        EditText text = (EditText) comments.findViewById(R.id.checkin_comments_text);
        View send = comments.findViewById(R.id.checkin_comments_send);

        text.setText("Count me in #workshop");
        send.performClick();
        // The comment is checked right after the click, with no wait, because it must show before
        // the server answers.
        assertTrue(listTexts(list).contains("Count me in #workshop"));
        await("the comment on the server and shown as stored, with its server id", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The store is searched by the text in its Comments field, and row 1's
                // CheckinComment must carry an id, so the list shows the stored copy.
                return EventServer.store().where("Comments", "Comments", "Count me in #workshop").size() == 1
                        && ((CheckinComment) list.getAdapter().getItem(1)).getId() != null;
            }
        });

        // Only the next POST to checkins/a2/comments fails, with status 500.
        EventServer.failNext("POST checkins/a2/comments", 500, "Try again later.", 500);
        text.setText("This one fails");
        send.performClick();
        assertTrue(listTexts(list).contains("This one fails"));
        // The stored post a2 must briefly hold both comments, the refused one included, before the
        // failure is handled.
        FeedTestSupport.waitOffLooper("the comment stored before the server answers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return storedItem("a2").getComments().size() == 2;
            }
        });
        await("the refused comment to be taken back", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // After the refusal, the text must leave the list and the stored post must be back
                // to its one accepted comment.
                return !listTexts(list).contains("This one fails") && storedItem("a2").getComments().size() == 1;
            }
        });

        // Row 0 is the post itself, row 1 the comment.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        // Idling the main looper lets the long click show its confirmation dialog before it is
        // fetched as the latest dialog.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button confirms the delete, and the poll then requires the comment to be
        // gone from the server, from the stored post and from the list.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("the comment gone from the server and the post", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return EventServer.store().where("Comments", "Comments", "Count me in #workshop").isEmpty()
                        && storedItem("a2").getComments().isEmpty() && !listTexts(list).contains("Count me in");
            }
        });
    }

    @Test
    public void takingOutACommentNotYetSyncedLeavesThePostAndTheOtherComments() {
        // The synced comment has an id, while the local one added below has none.
        CheckinComment synced = new CheckinComment();
        synced.setId("c1");
        synced.setComments("See you there");
        ActivityFeedItem post = new ActivityFeedItem();
        post.setComments(new ArrayList<CheckinComment>(Collections.singletonList(synced)));
        // The adapter puts the post itself at row 0 and its comments after it.
        CheckinDetailsAdapter adapter = new CheckinDetailsAdapter(RuntimeEnvironment.getApplication(), post);
        CheckinComment local = new CheckinComment();
        local.setComments("Count me in");
        adapter.add(local);

        // Removing the comment without an id must drop only that entry, leaving the post row and
        // the synced comment.
        adapter.remove(local);
        // Row 0 stays the post itself, row 1 the synced comment.
        assertEquals(2, adapter.getCount());
        assertNull(adapter.getItem(0).getId());
        assertSame(synced, adapter.getItem(1));
    }
}

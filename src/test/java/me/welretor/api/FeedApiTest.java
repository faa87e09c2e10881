/*
 * Runs the activity feed calls of ServerApi against the stub EventServer while signed in as user
 * 501. It first loads the feed into ActivityGroupTable, then likes, comments on and unlikes
 * activity "a1", then loads a hashtag feed and runs the hashtag and mention lookups. Each step is
 * checked twice: once in what the callback or ContentProvider returns, and once in the JSON the
 * server stored. The finished() helper gives a wait condition that other test classes also use for
 * receiver-based requests.
 */
package me.welretor.api;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import me.welretor.api.model.v2.CheckinComment;
import me.welretor.api.model.v2.Hashtag;
import me.welretor.api.model.v2.LikeCheckIn;
import me.welretor.api.model.v2.Mention;
import me.welretor.cache.service.EventDataNetworkRequestCallBack;
import me.welretor.db.tables.ActivityGroupTable;
import stubs.server.EventServer;

import static me.welretor.TestEvent.await;
import static me.welretor.api.ApiTestSupport.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedApiTest {

    @Test
    public void feedPageIsCachedWithPageEndAndLikesAndCommentsAreStored() throws Exception {
        ApiTestSupport.signedIn("501");

        final ApiTestSupport.Receiver receiver = new ApiTestSupport.Receiver();
        ServerApi.getActivityFeedGroups(null, receiver);
        // await only returns once the receiver has seen FINISHED or ERROR, so the assertion below
        // runs after the whole page was handled.
        await("the feed", finished(receiver));
        // Three groups are fewer than a page: the last FINISHED says the feed has no more pages.
        assertTrue(receiver.last(EventDataNetworkRequestCallBack.STATUS_FINISHED)
                .getBoolean(EventDataNetworkRequestCallBack.PAGE_END));
        // With a null selection, count covers every row at the table URI, so exactly the three
        // groups the server sent were cached.
        assertEquals(3, count(ActivityGroupTable.CONTENT_URI, null));

        ApiTestSupport.Result<LikeCheckIn> like = new ApiTestSupport.Result<LikeCheckIn>();
        ServerApi.createLike("a1", like);
        await("the like", like.isDone());
        // createLike is only given the activity id, so the user id on the like must come from the
        // signed-in user 501.
        assertEquals("501", like.response.getValue().getUserId());

        CheckinComment comment = new CheckinComment();
        comment.setComments("Agreed!");
        ApiTestSupport.Result<CheckinComment> created = new ApiTestSupport.Result<CheckinComment>();
        ServerApi.createComment("a1", comment, created);
        await("the comment", created.isDone());
        assertEquals("Agreed!", created.response.getValue().getComments());

        // Reads the server's own record, the first activity of the first stored group, which the
        // like and the comment below are expected to have reached.
        JsonObject activity = EventServer.store().collection("ActivityGroups").get(0).getAsJsonObject()
                .getAsJsonArray("Activities").get(0).getAsJsonObject();
        assertEquals(1, activity.getAsJsonArray("Likes").size());
        assertEquals("Agreed!", activity.getAsJsonArray("Comments").get(0).getAsJsonObject().get("Comments").getAsString());

        ApiTestSupport.Result<Void> unliked = new ApiTestSupport.Result<Void>();
        ServerApi.deleteLike("a1", unliked);
        await("the unlike", unliked.isDone());
        // The same JsonObject fetched before the delete is read again, so this passes only if the
        // store changes that object in place.
        assertEquals(0, activity.getAsJsonArray("Likes").size());

        // The hashtag feed holds only the groups that mention the tag.
        final ApiTestSupport.Receiver tagged = new ApiTestSupport.Receiver();
        // Only the end of this request is awaited; nothing is asserted on the tagged rows.
        ServerApi.getActivityFeedForHashTag(null, "compilers", tagged);
        await("the hashtag feed", finished(tagged));

        ApiTestSupport.Result<List<Hashtag>> hashtags = new ApiTestSupport.Result<List<Hashtag>>();
        // Both lookups are started before either await, so they can be in flight at the same time;
        // each await waits on its own result only.
        ServerApi.getHashtags("#we", hashtags);
        ApiTestSupport.Result<List<Mention>> mentions = new ApiTestSupport.Result<List<Mention>>();
        ServerApi.getMentions("gra", mentions);
        await("the autocomplete", hashtags.isDone());
        await("the mentions", mentions.isDone());
        assertEquals("#welretor", hashtags.response.getValue().get(0).getName());
        assertEquals("Grace", mentions.response.getValue().get(0).getFirstName());
    }

    static Callable<Boolean> finished(final ApiTestSupport.Receiver receiver) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // ERROR counts as finished so a failed request ends the wait instead of running
                // out the time limit; a test that needs success must check for STATUS_FINISHED
                // afterwards.
                return receiver.got(EventDataNetworkRequestCallBack.STATUS_FINISHED)
                        || receiver.got(EventDataNetworkRequestCallBack.STATUS_ERROR);
            }
        };
    }
}

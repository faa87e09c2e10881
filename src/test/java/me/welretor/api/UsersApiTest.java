/*
 * Signed in as user 501, this test fetches user 502 into UserTable and checks that the first
 * callback code was RUNNING. It then follows user 503 and checks that the server stored 501 as the
 * follower. A following-list read must then cache one row, and user 502's stickers must come back
 * as two badges with no error.
 */
package me.welretor.api;

import android.content.Context;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import me.welretor.api.model.Badge;
import me.welretor.api.model.v2.User;
import me.welretor.cache.service.EventDataNetworkRequestCallBack;
import me.welretor.db.tables.UserTable;
import stubs.server.EventServer;

import static me.welretor.TestEvent.await;
import static me.welretor.api.ApiTestSupport.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UsersApiTest {

    @Test
    public void userProfileIsFetchedSignedAndCachedThenFollowingShowsInLaterReads() throws Exception {
        Context context = ApiTestSupport.signedIn("501");

        final ApiTestSupport.Receiver receiver = new ApiTestSupport.Receiver();
        ServerApi.getUserById("502", receiver);
        // This waits on FINISHED only, unlike FeedApiTest.finished, so an errored request keeps
        // waiting until await gives up.
        await("the profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return receiver.got(EventDataNetworkRequestCallBack.STATUS_FINISHED);
            }
        });
        // The receiver records codes in order; the first one must be RUNNING, sent before
        // FINISHED.
        assertEquals(EventDataNetworkRequestCallBack.STATUS_RUNNING, (int) receiver.codes.get(0));
        assertEquals(1, count(UserTable.buildGetByUserId("502"), null));

        // The follow is stored by the server as the signed-in user's and shows in a later read.
        ApiTestSupport.Result<User> follow = new ApiTestSupport.Result<User>();
        ServerApi.followUser("503", follow);
        await("the follow", follow.isDone());
        assertEquals("503", follow.response.getValue().getId());
        // where() returns the stored follows whose FollowingId is 503; the first one must name the
        // signed-in user as follower.
        JsonObject stored = EventServer.store().where("Follows", "FollowingId", "503").get(0);
        assertEquals("501", stored.get("FollowerId").getAsString());

        final ApiTestSupport.Receiver following = new ApiTestSupport.Receiver();
        ServerApi.getUserFollowing("501", following);
        await("the following list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return following.got(EventDataNetworkRequestCallBack.STATUS_FINISHED);
            }
        });
        // The following list of 501 must cache exactly one user, the one just followed.
        assertEquals(1, count(UserTable.buildUserFollowingUri("501"), null));

        ApiTestSupport.Result<List<Badge>> badges = new ApiTestSupport.Result<List<Badge>>();
        ServerApi.getStickers("502", badges);
        await("the badges", badges.isDone());
        // A null serverError means the badge request succeeded, so response is safe to read.
        assertNull(badges.serverError);
        assertEquals(2, badges.response.getValue().size());
        // context is only checked to be non-null.
        assertTrue(context != null);
    }
}

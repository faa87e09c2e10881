/*
 * Tests how failures reach callers. EventServer.failNext makes one request answer with an error
 * status, message and code, and stop takes the server away so requests fail as no network. Each
 * case checks both kinds of caller: a NetworkRequestCallBack through Result and a ResultReceiver
 * through Receiver.
 */
package me.welretor.api;

import android.content.Intent;
import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.welretor.api.model.v2.User;
import me.welretor.cache.service.EventDataNetworkRequestCallBack;
import me.welretor.db.tables.UserTable;
import stubs.server.EventServer;

import static me.welretor.TestEvent.await;
import static me.welretor.api.ApiTestSupport.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ErrorPathsApiTest {

    @After
    public void restart() {
        EventServer.start();
    }

    @Test
    public void serverErrorReachesCallbackAndReceiverWithItsMessageAndCode() throws Exception {
        ApiTestSupport.signedIn("501");

        // failNext matches on method and path; code 7 and the message come back through the
        // ResponseException.
        EventServer.failNext("POST users/501/following", 400, "You can't follow yourself.", 7);
        ApiTestSupport.Result<User> follow = new ApiTestSupport.Result<User>();
        ServerApi.followUser("501", follow);
        await("the failed follow", follow.isDone());
        assertNull(follow.response);
        assertEquals(7, follow.serverError.getErrorCode());
        assertEquals("You can't follow yourself.", follow.serverError.getMessage());

        EventServer.failNext("GET users/502", 500, "Database down", 42);
        ApiTestSupport.Receiver receiver = new ApiTestSupport.Receiver();
        ServerApi.getUserById("502", receiver);
        await("the failed profile", FeedApiTest.finished(receiver));
        // On the receiver path the failure arrives as STATUS_ERROR, with the code under ERROR_CODE
        // and the message under Intent.EXTRA_TEXT.
        Bundle error = receiver.last(EventDataNetworkRequestCallBack.STATUS_ERROR);
        assertEquals(42, error.getInt(EventDataNetworkRequestCallBack.ERROR_CODE));
        assertEquals("Database down", error.getString(Intent.EXTRA_TEXT));
        // The failed fetch leaves no row for user 502 in the provider.
        assertEquals(0, count(UserTable.buildGetByUserId("502"), null));
    }

    @Test
    public void noNetworkReachesTheNoNetworkPathsWithCode1000() throws Exception {
        ApiTestSupport.signedIn("501");
        // With the server stopped, both the callback and the receiver report code 1000 instead of
        // a server error.
        EventServer.stop();

        ApiTestSupport.Result<User> follow = new ApiTestSupport.Result<User>();
        ServerApi.followUser("503", follow);
        await("the offline follow", follow.isDone());
        assertEquals(1000, follow.noNetwork.getErrorCode());

        ApiTestSupport.Receiver receiver = new ApiTestSupport.Receiver();
        ServerApi.getUserFollowedBy("501", receiver);
        await("the offline list", FeedApiTest.finished(receiver));
        assertEquals(1000, receiver.last(EventDataNetworkRequestCallBack.STATUS_ERROR)
                .getInt(EventDataNetworkRequestCallBack.ERROR_CODE));
    }
}

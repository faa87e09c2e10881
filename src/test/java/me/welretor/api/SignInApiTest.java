/*
 * Signed in as user 501, this test first checks that an empty password is refused with a server
 * error and no response. Any non-empty password then signs in as user 501 and returns a password
 * token. With that user stored in StateManager, it lists the events and fetches the current user
 * of the event.
 */
package me.welretor.api;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import me.welretor.StateManager;
import me.welretor.api.model.Admin;
import me.welretor.api.model.GlobalUser;
import me.welretor.api.model.v2.User;

import static me.welretor.TestEvent.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SignInApiTest {

    @Test
    public void anyEmailWithAPasswordSignsInThenListsEventsAndFindsItsUser() throws Exception {
        Context context = ApiTestSupport.signedIn("501");

        ApiTestSupport.Result<GlobalUser> refused = new ApiTestSupport.Result<GlobalUser>();
        ServerApi.login("ada@example.com", "", refused);
        await("the refused sign-in", refused.isDone());
        // A refused sign-in leaves response null and puts the reason in serverError.
        assertNull(refused.response);
        assertNotNull(refused.serverError.getMessage());

        ApiTestSupport.Result<GlobalUser> login = new ApiTestSupport.Result<GlobalUser>();
        ServerApi.login("ada@example.com", "secret", login);
        await("the sign-in", login.isDone());
        GlobalUser globalUser = login.response.getValue();
        assertEquals("501", globalUser.getId());
        assertNotNull(globalUser.getPasswordToken());
        // The global user is stored before the events and current-user requests are sent.
        StateManager.setGlobalUser(context, globalUser);

        ApiTestSupport.Result<List<Admin>> events = new ApiTestSupport.Result<List<Admin>>();
        ServerApi.getEvents(events);
        await("the events", events.isDone());
        // The first event in the returned list has id "evt1".
        assertEquals("evt1", events.response.getValue().get(0).getId());

        ApiTestSupport.Result<User> me = new ApiTestSupport.Result<User>();
        ServerApi.getCurrentUser(me);
        await("the event user", me.isDone());
        assertEquals("501", me.response.getValue().getId());
    }
}

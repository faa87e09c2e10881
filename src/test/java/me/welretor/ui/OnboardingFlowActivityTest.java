/*
 * Drives onboarding from the launcher activity through config, email, password, event picker and
 * profile screens into the main drawer screen, against an EventServer started before each test.
 * Each Screen is taken from the launcher with StartFlowDriver.next, then filled in and pressed,
 * and its result is delivered back to the launcher before the next step is taken, so the calls
 * must keep that order. Other tests check three more paths. Empty or malformed input keeps a
 * screen open with a field error. A server refusal leaves no global user. Stored profile and event
 * state sends the launcher straight to the main screen.
 */
package me.welretor.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import me.welretor.EventConfigManager;
import me.welretor.ProfileFillerActivity;
import me.welretor.R;
import me.welretor.SignInEventPickerActivity;
import me.welretor.SigninEnterEmailActivity;
import me.welretor.SigninEnterPasswordActivity;
import me.welretor.StartFlowDriver;
import me.welretor.StartFlowDriver.Screen;
import me.welretor.StateManager;
import me.welretor.api.model.Admin;
import me.welretor.api.model.v2.User;
import me.welretor.util.CloudConfigFileManager;
import stubs.server.EventServer;

import static me.welretor.TestEvent.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnboardingFlowActivityTest {

    private Context mContext;

    /**
     * Runs before each test, so every test talks to a started EventServer; mContext is the
     * Robolectric application whose state StateManager and the config managers read and write.
     */
    @Before
    public void setUp() {
        EventServer.start();
        mContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void newUserGoesFromTheLauncherThroughSignInToTheMainScreenWithTheEventsLists() throws Exception {
        Activity launcher = StartFlowDriver.launch();
        assertTrue(launcher instanceof OnboardingFlowActivity);

        // The config comes first; then sign-in starts with the email.
        Screen email = StartFlowDriver.next(launcher);
        // By the time the email screen is reached, the launcher has saved the cloud config, and
        // StateManager already returns the primary colour the test expects.
        assertTrue(CloudConfigFileManager.hasConfig(mContext));
        assertEquals("#1565C0", StateManager.getPrimaryColor(mContext));
        assertTrue(email.activity instanceof SigninEnterEmailActivity);
        email.type(R.id.signin_email, "new.attendee@example.com");
        email.press(R.id.signin_email_next);
        email.awaitFinished();
        // deliverResult hands the finished screen's result code back to the launcher; RESULT_OK is
        // expected here, and after it next() yields the password screen.
        assertEquals(Activity.RESULT_OK, email.deliverResult());

        Screen password = StartFlowDriver.next(launcher);
        assertTrue(password.activity instanceof SigninEnterPasswordActivity);
        password.type(R.id.signin_password, "secret");
        password.press(R.id.signin_login);
        password.awaitFinished();
        assertEquals(Activity.RESULT_OK, password.deliverResult());
        // A non-null password token on the stored global user shows the login call succeeded.
        assertNotNull(StateManager.getGlobalUser(mContext).getPasswordToken());

        final Screen event = StartFlowDriver.next(launcher);
        assertTrue(event.activity instanceof SignInEventPickerActivity);
        final ListView events = (ListView) event.activity.findViewById(R.id.event_picker_list);
        // The event list fills asynchronously, so the test polls until the adapter has at least
        // one row before reading row 0.
        await("the events", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.getAdapter() != null && events.getAdapter().getCount() > 0;
            }
        });
        assertEquals("Welretor Summit 2026", events.getAdapter().getItem(0));
        event.pick(R.id.event_picker_list, 0);
        event.awaitFinished();
        assertEquals(Activity.RESULT_OK, event.deliverResult());
        // After row 0 is picked, the stored event config carries id evt1 and StateManager reports
        // the user as logged in.
        assertEquals("evt1", EventConfigManager.getInstance(mContext).getEventConfig().getId());
        assertTrue(StateManager.isLoggedIn(mContext));

        // A new account has no last name yet, so the profile comes before the main screen.
        Screen profile = StartFlowDriver.next(launcher);
        assertTrue(profile.activity instanceof ProfileFillerActivity);
        profile.type(R.id.profile_last_name, "Attendee");
        profile.press(R.id.profile_save);
        profile.awaitFinished();
        assertEquals(Activity.RESULT_OK, profile.deliverResult());
        assertTrue(StateManager.getUser(mContext).isProfileSetup());
        // After the profile is saved, the launcher is already finishing, so no further Screen
        // round trip follows.
        assertTrue(launcher.isFinishing());

        // The main screen is read with nextPlain, and no result is delivered from it.
        Activity main = StartFlowDriver.nextPlain(launcher);
        assertTrue(main instanceof BaseNavigationDrawerFragmentActivity);
        // Both sides are sets, so drawer order is ignored; awaitDrawerEntries is called with 9,
        // the number of expected names.
        assertEquals(new HashSet<String>(Arrays.asList("Agenda", "Exhibitors", "Files", "People", "Floor plan", "Activity",
                "Polls", "Leaderboard", "Leads")), new HashSet<String>(StartFlowDriver.awaitDrawerEntries(main, 9)));
        // A fragment under the start-up tag shows the drawer activity has placed its first content
        // fragment.
        assertNotNull(((BaseNavigationDrawerFragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag(BaseNavigationDrawerFragmentActivity.START_UP_FRAGMENT_TAG));
    }

    @Test
    public void emptyOrWrongEntriesAreRefused() throws Exception {
        Activity launcher = StartFlowDriver.launch();

        Screen email = StartFlowDriver.next(launcher);
        email.press(R.id.signin_email_next);
        // Pressing next on an empty field must leave an error on the email field.
        assertNotNull(email.error(R.id.signin_email));
        email.type(R.id.signin_email, "not an email");
        email.press(R.id.signin_email_next);
        assertNotNull(email.error(R.id.signin_email));
        assertFalse(email.activity.isFinishing());
        // No username is stored while the email is refused.
        assertNull(StateManager.getUsername(mContext));
        email.type(R.id.signin_email, "someone@example.com");
        email.press(R.id.signin_email_next);
        // A valid address lets the flow reach the password screen; the result code is not checked
        // in this test.
        email.deliverResult();

        Screen password = StartFlowDriver.next(launcher);
        password.press(R.id.signin_login);
        assertNotNull(password.error(R.id.signin_password));
        assertFalse(password.activity.isFinishing());

        // The server refuses the password: the screen stays, nobody is signed in.
        // Volley tries a 401 once more; the server refuses that too.
        EventServer.failNext("globalusers/login", 401, "Wrong email or password.", 401);
        EventServer.failNext("globalusers/login", 401, "Wrong email or password.", 401);
        password.type(R.id.signin_password, "wrong");
        password.press(R.id.signin_login);
        final Screen passwordScreen = password;
        // The wait ends only when the button is enabled again and the password field shows an
        // error, which together mark the answer as handled.
        await("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The button is off from the press until the server's answer.
                return passwordScreen.activity.findViewById(R.id.signin_login).isEnabled()
                        && passwordScreen.error(R.id.signin_password) != null;
            }
        });
        assertFalse(password.activity.isFinishing());
        // No global user is stored after the refused login.
        assertNull(StateManager.getGlobalUser(mContext));

        // "Not you?" leads back to the email.
        password.press(R.id.signin_not_you);
        // The Not you? press cancels the password screen; after that canceled result, the
        // launcher's next screen is the email screen again.
        assertEquals(Activity.RESULT_CANCELED, password.deliverResult());
        assertTrue(StartFlowDriver.next(launcher).activity instanceof SigninEnterEmailActivity);
    }

    @Test
    public void profileWithoutALastNameIsRefused() throws Exception {
        // A user with a first name but no last name is stored directly, so the profile screen can
        // be opened without going through the launcher.
        User user = new User();
        user.setFirstName("Ada");
        StateManager.setUser(mContext, user);
        // Wraps the directly started profile activity; the first two arguments are null because
        // this screen is not reached from a launcher.
        Screen profile = new Screen(null, null, StartFlowDriver.start(ProfileFillerActivity.class,
                ProfileFillerActivity.createIntent(mContext)));
        profile.press(R.id.profile_save);
        assertNotNull(profile.error(R.id.profile_last_name));
        assertFalse(profile.activity.isFinishing());
    }

    @Test
    public void signedInUserWithAnEventGoesStraightToTheMainScreen() throws Exception {
        // An empty config object, a user with both names and a stored event id make up the state
        // of someone already signed in with an event.
        CloudConfigFileManager.saveConfig(mContext, "{}");
        User user = new User();
        user.setFirstName("Ada");
        user.setLastName("Lovelace");
        StateManager.setUser(mContext, user);
        Admin event = new Admin();
        event.setId("evt1");
        EventConfigManager.getInstance(mContext).setEventConfig(event);

        Activity launcher = StartFlowDriver.launch();
        // With that state, the launcher finishes at once, and the class name in its next started
        // intent is the main drawer activity.
        assertTrue(launcher.isFinishing());
        assertEquals(BaseNavigationDrawerFragmentActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}

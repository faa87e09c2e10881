/*
 * Checks the social-network buttons on the signed-in user's own profile, with Facebook, Twitter
 * and LinkedIn plugins enabled in settings. A tap on the half-transparent Facebook button must
 * give the user's server record a Facebook user id and make the button fully opaque. A tap on
 * Twitter must instead start WebOAuthActivity in its Twitter mode. Both Facebook checks are polled
 * because the server update and the redraw happen asynchronously.
 */
package me.welretor.ui.people;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.WebOAuthActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import stubs.server.EventServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocialAccountsTest {

    @Test
    public void ownProfileConnectsFacebookThroughTheStandInAndStartsTwitterSignIn() throws Exception {
        Context context = PeopleTestSupport.signIn("501", "Ada", "Lovelace");
        PeopleTestSupport.settings("{\"SocialNetworks\": \"FacebookPlugin,TwitterPlugin,LinkedInPlugin\"}");
        // The profile id equals the signed-in id, so the screen shows the user's own profile.
        final ProfileDisplayFragmentActivity activity = Robolectric.buildActivity(ProfileDisplayFragmentActivity.class,
                ProfileDisplayFragmentActivity.createProfileActivityIntent("501", context)).setup().get();
        PeopleTestSupport.waitFor("the profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Ada Lovelace".equals(((TextView) activity.findViewById(R.id.hero_shot_name)).getText().toString());
            }
        });

        // Not connected yet: half opacity; a tap connects the account.
        assertEquals(0.5f, activity.findViewById(R.id.hero_shot_facebook).getAlpha(), 0.01f);
        activity.findViewById(R.id.hero_shot_facebook).performClick();
        // The server record is checked first and the alpha second, so a failure shows whether the
        // upload or the redraw is missing.
        PeopleTestSupport.waitFor("the Facebook id on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The Users record is looked up by the signed-in id, and its FacebookUserId must
                // hold the expected value.
                return "fb501".equals(PeopleTestSupport.text(EventServer.store().byId("Users", "501"), "FacebookUserId"));
            }
        });
        PeopleTestSupport.waitFor("the button shown connected", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.hero_shot_facebook).getAlpha() == 1f;
            }
        });

        // Twitter signs in through the app's web sign-in screen in Twitter mode.
        activity.findViewById(R.id.hero_shot_twitter).performClick();
        // Robolectric records started activities instead of launching them, so the sign-in screen
        // is read from the shadow's queue.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebOAuthActivity.class.getName(), started.getComponent().getClassName());
        // The mode travels as an int extra named MODE.
        assertEquals(WebOAuthActivity.MODE_TWITTER, started.getIntExtra("MODE", 0));
    }
}

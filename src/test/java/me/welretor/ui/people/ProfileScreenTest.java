/*
 * Checks Grace's profile (user 502) as Ada sees it. The hero fills in from the server through the
 * local provider, the pager strip shows About, Activity and Networking tabs, and tapping a tab
 * switches the pager page. A second test gives the About and Networking fragments a view model
 * before they have views. It then adds them to a bare host activity and checks that the data
 * appears once the views exist.
 */
package me.welretor.ui.people;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.user.profilev2.ProfileV2AboutFragment;
import me.welretor.ui.user.profilev2.ProfileV2Loader;
import me.welretor.ui.user.profilev2.ProfileV2NetworkingFragment;
import me.welretor.ui.user.profilev2.ProfileV2ViewModel;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ProfileScreenTest {

    @Test
    public void anotherUsersProfileOpensWithHeroAndThreeTabs() throws Exception {
        Context context = PeopleTestSupport.signIn("501", "Ada", "Lovelace");
        Intent intent = ProfileDisplayFragmentActivity.createProfileActivityIntent("502", context);
        ActivityController<ProfileDisplayFragmentActivity> controller =
                Robolectric.buildActivity(ProfileDisplayFragmentActivity.class, intent).setup();
        final ProfileDisplayFragmentActivity activity = controller.get();

        // The user comes from the server into the local provider and from there into the hero.
        PeopleTestSupport.waitFor("the hero shows the user", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView name = (TextView) activity.findViewById(R.id.hero_shot_name);
                // The name view may be null before the layout is set, so the null check keeps the
                // poll from throwing.
                return name != null && "Grace Hopper".equals(name.getText().toString());
            }
        });
        assertEquals("Rear Admiral", ((TextView) activity.findViewById(R.id.hero_shot_title)).getText().toString());
        assertEquals("Navy", ((TextView) activity.findViewById(R.id.hero_shot_company)).getText().toString());
        assertEquals("502", activity.getProfileUserId());

        // The indicator's first child holds one tab view per page, three here.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.user_profile_v2_pager_indicator)).getChildAt(0);
        assertEquals(3, strip.getChildCount());
        assertEquals("About", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("Activity", ((TextView) strip.getChildAt(1)).getText().toString());
        assertEquals("Networking", ((TextView) strip.getChildAt(2)).getText().toString());

        // A tap on a tab shows its page.
        strip.getChildAt(2).performClick();
        // Index 2 is Networking, matching the strip order above.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.user_profile_v2_view_pager)).getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.profile_v2_networking_scrollview).getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void aTabGivenItsDataBeforeItsViewsShowsItOnceTheyAreMade() throws Exception {
        Context context = PeopleTestSupport.signIn("501", "Ada", "Lovelace");
        // No callback is passed; the loader is polled below until the provider yields Grace.
        ServerApi.getUserById("502", null);
        final ProfileV2Loader loader = new ProfileV2Loader(context, "502");
        // loadInBackground runs synchronously on the test thread at each poll.
        PeopleTestSupport.waitFor("Grace in the provider", () -> loader.loadInBackground().user != null);

        // The profile's loader can deliver before the pager has made its pages.
        ProfileV2ViewModel model = loader.loadInBackground();
        // updateViews is called on fragments that are not yet added and have no views; the model
        // must be kept and applied once the views exist.
        ProfileV2AboutFragment about = ProfileV2AboutFragment.createInstance("502");
        ProfileV2NetworkingFragment networking = ProfileV2NetworkingFragment.createInstance("502");
        about.updateViews(model);
        networking.updateViews(model);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, about).add(android.R.id.content, networking).commit();
        // executePendingTransactions runs the adds at once, creating both fragments' views before
        // the assertions.
        host.getSupportFragmentManager().executePendingTransactions();
        assertEquals("Grace Hopper", ((TextView) about.getView().findViewById(R.id.collapsable_about_card_title)).getText().toString());
        assertEquals(View.GONE, networking.getView().findViewById(R.id.profile_no_followers_card).getVisibility());
    }
}

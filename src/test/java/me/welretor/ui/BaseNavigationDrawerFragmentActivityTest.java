package me.welretor.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.StartFlowDriver;
import me.welretor.StateManager;
import me.welretor.api.model.Admin;
import me.welretor.api.model.v2.User;
import me.welretor.ui.itemlists.CUsersListFragment;
import stubs.server.EventServer;

import static me.welretor.StartFlowDriver.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseNavigationDrawerFragmentActivityTest {

    private Context mContext;

    @Before
    public void signedIn() {
        EventServer.start();
        mContext = RuntimeEnvironment.getApplication();
        StateManager.setBundleId(mContext, "welretor");
        StateManager.setBundleSecrete(mContext, "stand-in-bundle-secret");
        User user = new User();
        user.setId("501");
        user.setFirstName("Ada");
        user.setLastName("Lovelace");
        StateManager.setUser(mContext, user);
        StateManager.setPasswordToken(mContext, "token-501");
        Admin event = new Admin();
        event.setId("evt1");
        event.setName("Welretor Summit 2026");
        EventConfigManager.getInstance(mContext).setEventConfig(event);
    }

    @Test
    public void aDrawerEntryOpensItsListsScreen() throws Exception {
        final BaseNavigationDrawerFragmentActivity main = StartFlowDriver.start(BaseNavigationDrawerFragmentActivity.class,
                BaseNavigationDrawerFragmentActivity.createIntent(mContext));
        int people = StartFlowDriver.awaitDrawerEntries(main, 7).indexOf("People");

        ListView drawer = (ListView) main.findViewById(R.id.microapp_navigation);
        drawer.performItemClick(drawer.getAdapter().getView(people, null, drawer), people, drawer.getAdapter().getItemId(people));
        ShadowLooper.idleMainLooper();

        Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.root_container);
        assertTrue(screen instanceof CUsersListFragment);
        assertEquals("People", screen.getArguments().getString(BaseFragment.TITLE_KEY));
    }

    @Test
    public void aListIntentOpensThatListOnceTheListsAreThere() throws Exception {
        final BaseNavigationDrawerFragmentActivity main = StartFlowDriver.start(BaseNavigationDrawerFragmentActivity.class,
                BaseNavigationDrawerFragmentActivity.createListIntent(mContext, "107"));
        await("the Activity list's screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getSupportFragmentManager().findFragmentByTag(BaseFragment.MAIN_FRAGMENT_TAG) instanceof ActivityFeedFragment;
            }
        });
    }
}

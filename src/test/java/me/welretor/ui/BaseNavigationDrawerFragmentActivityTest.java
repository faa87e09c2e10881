package me.welretor.ui;

import android.content.Context;
import android.support.v4.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.StartFlowDriver;
import me.welretor.api.ApiTestSupport;
import me.welretor.ui.itemlists.CUsersListFragment;

import static me.welretor.TestEvent.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseNavigationDrawerFragmentActivityTest {

    private Context mContext;

    @Before
    public void signedIn() {
        mContext = ApiTestSupport.signedIn("501");
    }

    @Test
    public void aDrawerEntryOpensItsListsScreen() throws Exception {
        BaseNavigationDrawerFragmentActivity main = StartFlowDriver.openFromDrawer("501", "People");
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

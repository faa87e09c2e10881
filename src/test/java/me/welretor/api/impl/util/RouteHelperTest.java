package me.welretor.api.impl.util;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.phone.WebsiteFragmentActivity;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RouteHelperTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void routesOpenTheAppsOwnScreens() {
        // The path segment after the route type becomes the extra: "12" here goes into ITEM_ID.
        Intent item = RouteHelper.getIntentFromRoute("dd://item/12", mContext, null);
        assertScreen(ItemDetailsFragmentActivity.class, item);
        assertEquals("12", item.getStringExtra(ItemDetailsFragmentActivity.ITEM_ID));
        assertScreen(ProfileDisplayFragmentActivity.class, RouteHelper.getIntentFromRoute("dd://user/502", mContext, null));

        Intent list = RouteHelper.getIntentFromRoute("dd://list/105", mContext, null);
        assertScreen(BaseNavigationDrawerFragmentActivity.class, list);
        assertEquals("105", list.getStringExtra(BaseNavigationDrawerFragmentActivity.EXTRA_LIST_ID));

        // The URL is percent-encoded as one path segment and arrives decoded in "ARGS".
        Intent url = RouteHelper.getIntentFromRoute("dd://url/https%3A%2F%2Fexample.com%2Fa%3Fb%3D1", mContext, null);
        assertScreen(WebsiteFragmentActivity.class, url);
        assertEquals("https://example.com/a?b=1", url.getStringExtra("ARGS"));
        // A plain http route is passed through unchanged into "ARGS"; only the extra is checked
        // here.
        assertEquals("http://example.com/x", RouteHelper.getIntentFromRoute("http://example.com/x", mContext, null).getStringExtra("ARGS"));

        // Unknown or missing routes open the main screen rather than nothing.
        assertScreen(BaseNavigationDrawerFragmentActivity.class, RouteHelper.getIntentFromRoute("dd://nowhere/1", mContext, null));
        // A null route does not throw and gets the same fallback.
        assertScreen(BaseNavigationDrawerFragmentActivity.class, RouteHelper.getIntentFromRoute(null, mContext, null));
    }

    private static void assertScreen(Class<?> screen, Intent intent) {
        // Only the component class name is compared, not the extras or flags.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }
}

/*
 * Exercises user search and the users list under Robolectric, with the SystemSearchables shadow
 * answering SearchManager's searchable lookup. The first test launches the users screen with a
 * search intent. It waits for the server's match to reach the provider, then pauses and resumes
 * the screen so the list reads the provider again. The second test goes through the People drawer
 * item, the platform search dialog, the results screen, and a row tap that starts the profile
 * screen. The third checks that with EnableSearchAllUsers the list starts empty and shows a search
 * prompt. names builds each adapter row to read the displayed user names.
 */
package me.welretor.ui.people;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.StartFlowDriver;
import me.welretor.db.tables.UserTable;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.itemlists.CUsersListFragment;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.phone.UsersFragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shadow is declared on the class, so it applies to every test here; only the second test
 * opens the platform dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UserSearchTest.SystemSearchables.class)
public class UserSearchTest {

    @Test
    public void searchFindsUsersByNameThroughTheServer() throws Exception {
        Context context = PeopleTestSupport.signIn("501", "Ada", "Lovelace");
        // An ACTION_SEARCH intent carrying SearchManager.QUERY has the same shape the platform
        // search sends, so the screen starts in search mode for the query.
        final ActivityController<UsersFragmentActivity> controller = Robolectric.buildActivity(UsersFragmentActivity.class,
                new Intent(context, UsersFragmentActivity.class).setAction(Intent.ACTION_SEARCH)
                        .putExtra(SearchManager.QUERY, "hopper")).setup();

        // The server's answer goes into the provider; the list shows it when it reads the
        // provider again (on resume). The screen is left only once its first load has been handed
        // over, as a device's running looper would have done: support-v4's LoaderManager drops a
        // restart that comes while a finished load still waits in the (paused) main looper.
        final CUsersListFragment fragment = (CUsersListFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(BaseFragment.MAIN_FRAGMENT_TAG);
        PeopleTestSupport.waitFor("the list's first load and the server's match in the provider", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both halves must hold. The provider match alone could arrive before the first
                // load has been delivered, and pausing at that point would lose the reload.
                return fragment.getCursor() != null
                        && PeopleTestSupport.column(UserTable.buildSearchUri("hopper"), "user_id").contains("502");
            }
        });
        // Pausing and then resuming makes the list read the provider again, which now holds the
        // match.
        controller.pause().resume();
        PeopleTestSupport.waitFor("the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait polls on the row count rather than the name, so the assertion below
                // reports clearly if the wrong user comes back.
                return names(fragment.getAbsListView()).size() == 1;
            }
        });
        assertEquals("Grace Hopper", names(fragment.getAbsListView()).get(0));
    }

    @Test
    public void thePeopleSearchItemOpensTheResultsAndARowOpensTheProfile() throws Exception {
        // The main screen is reached through the drawer's People item, as a user would reach it.
        Activity main = StartFlowDriver.openFromDrawer("501", "People");
        // The search item exists only once the menu has been built, so the test polls for it.
        PeopleTestSupport.waitFor("the search item", () -> main.getWindow().getDecorView().findViewById(R.id.menu_search) != null);
        main.getWindow().getDecorView().findViewById(R.id.menu_search).performClick();
        // The platform's search dialog, opened by startSearch for the searchable the system found.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SearchView) dialog.findViewById(Resources.getSystem().getIdentifier("search_view", "id", "android"))).setQuery("hop", true);

        // The results screen is the next activity that the main screen started.
        Activity results = StartFlowDriver.nextPlain(main);
        final CUsersListFragment fragment = (CUsersListFragment) ((UsersFragmentActivity) results).getSupportFragmentManager()
                .findFragmentByTag(BaseFragment.MAIN_FRAGMENT_TAG);
        PeopleTestSupport.waitFor("the server's match in the provider",
                () -> PeopleTestSupport.column(UserTable.buildSearchUri("hop"), "user_id").contains("502"));
        // The provider announces the change on user; on a device that reaches the observers of user/search/hop
        // below it, Robolectric's resolver only reaches those of user and above, so the test hands it down.
        results.getContentResolver().notifyChange(UserTable.buildSearchUri("hop"), null);
        // The whole list is compared, so an extra row keeps the wait from passing.
        PeopleTestSupport.waitFor("the results", () -> names(fragment.getAbsListView()).equals(Arrays.asList("Grace Hopper")));
        AbsListView list = fragment.getAbsListView();
        // performItemClick needs a row view, a position and an id. The row is built from the
        // adapter and the adapter's own id is passed, so the click handler sees what a real tap
        // would give it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        Intent profile = shadowOf(results).getNextStartedActivity();
        assertEquals(ProfileDisplayFragmentActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen receives the user's content URI as a string under BaseFragment.ARGS,
        // not the bare id.
        assertEquals(UserTable.buildGetByUserId("502").toString(), profile.getStringExtra(BaseFragment.ARGS));
    }

    @Test
    public void withSearchAllUsersTheListStartsEmptyWithASearchPrompt() throws Exception {
        Context context = PeopleTestSupport.signIn("501", "Ada", "Lovelace");
        PeopleTestSupport.settings("{\"EnableSearchAllUsers\": true}");
        // visible() attaches the window, so the empty view's visibility is set as it would be on
        // screen.
        UsersFragmentActivity activity = Robolectric.buildActivity(UsersFragmentActivity.class,
                new Intent(context, UsersFragmentActivity.class)).setup().visible().get();
        CUsersListFragment fragment = (CUsersListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(BaseFragment.MAIN_FRAGMENT_TAG);
        // The condition is true at once, so whether the loaders have settled here depends on what
        // waitFor does before its first check.
        PeopleTestSupport.waitFor("the loaders", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });

        assertTrue(names(fragment.getAbsListView()).isEmpty());
        // The empty view is whatever the fragment attached to the list, and its text must be the
        // search prompt.
        View empty = fragment.getAbsListView().getEmptyView();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("Search for people by name",
                ((TextView) empty.findViewById(R.id.empty_list_textview)).getText().toString());
    }

    /**
     * The system's part of startSearch: the search service tells SearchManager which searchable serves the calling
     * screen, here the screen named by its android.app.default_searchable. Robolectric's SearchManager answers
     * none, so the platform's search dialog would not open; this looks the manifest up as the system does.
     */
    @Implements(SearchManager.class)
    public static class SystemSearchables {
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName screen) throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            PackageManager pm = context.getPackageManager();
            Bundle meta = pm.getActivityInfo(screen, PackageManager.GET_META_DATA).metaData;
            String name = meta == null ? null : meta.getString("android.app.default_searchable");
            if (name == null) {
                return null;
            }
            // A name starting with a dot is relative to the package, as in a manifest, so the
            // package name is put in front; for example ".Results" in package "a.b" becomes
            // "a.b.Results".
            ActivityInfo searchable = pm.getActivityInfo(new ComponentName(context.getPackageName(),
                    name.startsWith(".") ? context.getPackageName() + name : name), PackageManager.GET_META_DATA);
            // The platform parses the searchable activity's own meta-data into a SearchableInfo;
            // the last argument is user id 0.
            return SearchableInfo.getActivityMetaData(context, searchable, 0);
        }
    }

    /**
     * Builds every row through the adapter with no convert view and reads its name text. A missing
     * adapter gives an empty list instead of an exception, so the helper can be polled before the
     * list is set up.
     */
    private static List<String> names(AbsListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.user_list_item_text)).getText().toString());
        }
        return names;
    }
}

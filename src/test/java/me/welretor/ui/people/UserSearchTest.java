package me.welretor.ui.people;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.db.tables.UserTable;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.itemlists.CUsersListFragment;
import me.welretor.ui.phone.UsersFragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserSearchTest {

    @Test
    public void searchFindsUsersByNameThroughTheServer() throws Exception {
        Context context = PeopleTestSupport.signIn("501", "Ada", "Lovelace");
        final ActivityController<UsersFragmentActivity> controller = Robolectric.buildActivity(UsersFragmentActivity.class,
                new Intent(context, UsersFragmentActivity.class).setAction(Intent.ACTION_SEARCH)
                        .putExtra(SearchManager.QUERY, "hopper")).setup();

        // The server's answer goes into the provider; the list shows it when it reads the
        // provider again (on resume).
        PeopleTestSupport.waitFor("the server's match in the provider", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PeopleTestSupport.column(UserTable.buildSearchUri("hopper"), "user_id").contains("502");
            }
        });
        controller.pause().resume();
        final CUsersListFragment fragment = (CUsersListFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(BaseFragment.MAIN_FRAGMENT_TAG);
        PeopleTestSupport.waitFor("the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return names(fragment.getAbsListView()).size() == 1;
            }
        });
        assertEquals("Grace Hopper", names(fragment.getAbsListView()).get(0));
    }

    @Test
    public void withSearchAllUsersTheListStartsEmptyWithASearchPrompt() throws Exception {
        Context context = PeopleTestSupport.signIn("501", "Ada", "Lovelace");
        PeopleTestSupport.settings("{\"EnableSearchAllUsers\": true}");
        UsersFragmentActivity activity = Robolectric.buildActivity(UsersFragmentActivity.class,
                new Intent(context, UsersFragmentActivity.class)).setup().visible().get();
        CUsersListFragment fragment = (CUsersListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(BaseFragment.MAIN_FRAGMENT_TAG);
        PeopleTestSupport.waitFor("the loaders", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });

        assertTrue(names(fragment.getAbsListView()).isEmpty());
        View empty = fragment.getAbsListView().getEmptyView();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("Search for people by name",
                ((TextView) empty.findViewById(R.id.empty_list_textview)).getText().toString());
    }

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

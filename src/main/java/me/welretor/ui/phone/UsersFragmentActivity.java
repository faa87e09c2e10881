package me.welretor.ui.phone;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.db.tables.UserTable;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.itemlists.CUsersListFragment;

import org.apache.commons.lang3.StringUtils;

/**
 * Hosts the people list (CUsersListFragment). Its intent data picks the mode: user/ids/a,b,c lists
 * the given users; user/search/&lt;text&gt; lists the users matching a search (this activity is the
 * app's searchable activity for people: a search turns into that data); no data lists the people
 * of the group chosen in the action bar.
 */
public class UsersFragmentActivity extends BaseFragmentActivity {

    /**
     * The ids travel in the intent data, which is what picks the list mode for the hosted
     * fragment.
     */
    public static Intent createUserListIntent(Context context, List<String> userIds) {
        Intent intent = new Intent(context, UsersFragmentActivity.class);
        intent.setData(UserTable.buildUserListApi(userIds));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A search is turned into user/search data on this same intent before the fragment is
        // added, so the fragment sees the search mode. A blank query closes the screen with
        // nothing shown.
        if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
            String query = getIntent().getStringExtra(SearchManager.QUERY);
            if (StringUtils.isBlank(query)) {
                finish();
                return;
            }
            getIntent().setData(UserTable.buildSearchUri(query.trim()));
            setTitle(query.trim());
        }
        setContentView(R.layout.fragment_host);
        showUpToFinish();
        // Only on a fresh start. After recreation the fragment manager restores the list fragment
        // itself, and adding it again would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.root_container, CUsersListFragment.createFragment(), BaseFragment.MAIN_FRAGMENT_TAG).commit();
        }
    }
}

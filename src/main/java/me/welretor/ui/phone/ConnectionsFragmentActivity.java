package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.ConnectionsTabFragment;

/**
 * A user's followers and following, as two tabs (ConnectionsTabFragment), opened on the given
 * tab.
 */
public class ConnectionsFragmentActivity extends BaseFragmentActivity {

    private static final String USER_ID = "user_id";
    private static final String PAGE_ID = "page_id";

    public static Intent createConnectionsActivityIntent(String userId, Context context,
                                                         @ConnectionsTabFragment.IdConnectionsTabs int pageId) {
        Intent intent = new Intent(context, ConnectionsFragmentActivity.class);
        intent.putExtra(USER_ID, userId);
        intent.putExtra(PAGE_ID, pageId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_host);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            ConnectionsTabFragment fragment = ConnectionsTabFragment.createInstance(getIntent().getStringExtra(USER_ID),
                    getIntent().getIntExtra(PAGE_ID, ConnectionsTabFragment.FOLLOWERS_PAGE_ID));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.root_container, fragment, BaseFragment.MAIN_FRAGMENT_TAG).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

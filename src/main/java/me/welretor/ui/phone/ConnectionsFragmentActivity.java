package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.ui.ConnectionsTabFragment;

/**
 * A user's followers and following, as two tabs (ConnectionsTabFragment), opened on the given
 * tab.
 */
public class ConnectionsFragmentActivity extends FragmentHostActivity {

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
    protected Fragment createFragment() {
        return ConnectionsTabFragment.createInstance(getIntent().getStringExtra(USER_ID),
                getIntent().getIntExtra(PAGE_ID, ConnectionsTabFragment.FOLLOWERS_PAGE_ID));
    }
}

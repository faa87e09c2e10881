package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;

/**
 * Screen of its own for one activity feed. The feed is chosen by the intent's data (a user, item or
 * hashtag URI; none means the event's feed); the intent's extras become the fragment's arguments.
 */
public class ActivityFeedFragmentActivity extends BaseFragmentActivity {

    public static Intent createIntent(Context context, Uri feedUri) {
        Intent intent = new Intent(context, ActivityFeedFragmentActivity.class);
        intent.setData(feedUri);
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
            ActivityFeedFragment fragment = createFeedFragment();
            fragment.setArguments(BaseNavigationDrawerFragmentActivity.intentToFragmentArguments(getIntent()));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.root_container, fragment, BaseFragment.MAIN_FRAGMENT_TAG)
                    .commit();
        }
    }

    protected ActivityFeedFragment createFeedFragment() {
        return new ActivityFeedFragment();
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

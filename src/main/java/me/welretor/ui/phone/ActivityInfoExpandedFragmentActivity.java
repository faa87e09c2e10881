package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.api.model.activityfeed.ActivityFeedGroup;
import me.welretor.ui.ActivityInfoExpandedFragment;
import me.welretor.ui.BaseFragment;

/**
 * Host of ActivityInfoExpandedFragment: one feed card drawn in full (e.g. every user of a grouped
 * follow), opened from the card in the feed.
 */
public class ActivityInfoExpandedFragmentActivity extends BaseFragmentActivity {

    public static Intent createIntent(Context context, ActivityFeedGroup activityGroup, int layoutResId) {
        Intent intent = new Intent(context, ActivityInfoExpandedFragmentActivity.class);
        intent.putExtra(ActivityInfoExpandedFragment.ACTIVITY_GROUP, activityGroup);
        intent.putExtra(ActivityInfoExpandedFragment.LAYOUT_RESOURCE_ID, layoutResId);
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
            ActivityFeedGroup activityGroup = (ActivityFeedGroup) getIntent().getSerializableExtra(ActivityInfoExpandedFragment.ACTIVITY_GROUP);
            int layoutResId = getIntent().getIntExtra(ActivityInfoExpandedFragment.LAYOUT_RESOURCE_ID, 0);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.root_container, ActivityInfoExpandedFragment.createFragment(activityGroup, layoutResId),
                            BaseFragment.MAIN_FRAGMENT_TAG)
                    .commit();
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

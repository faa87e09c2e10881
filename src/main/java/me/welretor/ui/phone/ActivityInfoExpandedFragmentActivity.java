package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.api.model.activityfeed.ActivityFeedGroup;
import me.welretor.ui.ActivityInfoExpandedFragment;

/**
 * Host of ActivityInfoExpandedFragment: one feed card drawn in full (e.g. every user of a grouped
 * follow), opened from the card in the feed.
 */
public class ActivityInfoExpandedFragmentActivity extends FragmentHostActivity {

    public static Intent createIntent(Context context, ActivityFeedGroup activityGroup, int layoutResId) {
        Intent intent = new Intent(context, ActivityInfoExpandedFragmentActivity.class);
        intent.putExtra(ActivityInfoExpandedFragment.ACTIVITY_GROUP, activityGroup);
        intent.putExtra(ActivityInfoExpandedFragment.LAYOUT_RESOURCE_ID, layoutResId);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return ActivityInfoExpandedFragment.createFragment(
                (ActivityFeedGroup) getIntent().getSerializableExtra(ActivityInfoExpandedFragment.ACTIVITY_GROUP),
                getIntent().getIntExtra(ActivityInfoExpandedFragment.LAYOUT_RESOURCE_ID, 0));
    }
}

package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.CheckinCommentsFragment;

/**
 * Host of CheckinCommentsFragment: one post with its likes and all its comments, and the box to add a
 * comment. Opened from a post's card (its comment button, or a tap on the card).
 */
public class CheckinCommentsFragmentActivity extends BaseFragmentActivity {

    public static Intent createIntent(Context context, ActivityFeedItem activityFeedItem, String activityId, String activityGroupId,
                                      boolean openKeyboard, boolean hasFocus, boolean autoScroll) {
        Intent intent = new Intent(context, CheckinCommentsFragmentActivity.class);
        intent.putExtra(CheckinCommentsFragment.ACTIVITY_FEED_ITEM, activityFeedItem);
        intent.putExtra(BaseFragment.ACTIVITY_ID, activityId);
        intent.putExtra(CheckinCommentsFragment.ACTIVITY_GROUP_ID, activityGroupId);
        intent.putExtra(CheckinCommentsFragment.OPEN_KEYBOARD, openKeyboard);
        intent.putExtra(CheckinCommentsFragment.HAS_FOCUS, hasFocus);
        intent.putExtra(CheckinCommentsFragment.AUTO_SCROLL, autoScroll);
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
            CheckinCommentsFragment fragment = new CheckinCommentsFragment();
            fragment.setArguments(BaseNavigationDrawerFragmentActivity.intentToFragmentArguments(getIntent()));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.root_container, fragment, BaseFragment.MAIN_FRAGMENT_TAG)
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

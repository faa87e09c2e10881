package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.CheckinCommentsFragment;

/**
 * Host of CheckinCommentsFragment: one post with its likes and all its comments, and the box to add a
 * comment. Opened from a post's card (its comment button, or a tap on the card).
 */
public class CheckinCommentsFragmentActivity extends FragmentHostActivity {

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
    protected Fragment createFragment() {
        CheckinCommentsFragment fragment = new CheckinCommentsFragment();
        fragment.setArguments(BaseNavigationDrawerFragmentActivity.intentToFragmentArguments(getIntent()));
        return fragment;
    }
}

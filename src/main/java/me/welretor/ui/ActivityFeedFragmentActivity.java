package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import me.welretor.ui.phone.FragmentHostActivity;

/**
 * Screen of its own for one activity feed. The feed is chosen by the intent's data (a user, item or
 * hashtag URI; none means the event's feed); the intent's extras become the fragment's arguments.
 */
public class ActivityFeedFragmentActivity extends FragmentHostActivity {

    public static Intent createIntent(Context context, Uri feedUri) {
        Intent intent = new Intent(context, ActivityFeedFragmentActivity.class);
        // A null feedUri leaves the intent without data, which means the event's own feed.
        intent.setData(feedUri);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        ActivityFeedFragment fragment = new ActivityFeedFragment();
        // The data URI travels in the arguments under a private key. fragmentArgumentsToIntent
        // turns it back into intent data.
        fragment.setArguments(BaseNavigationDrawerFragmentActivity.intentToFragmentArguments(getIntent()));
        return fragment;
    }
}

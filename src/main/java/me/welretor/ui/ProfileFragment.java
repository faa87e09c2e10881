/*
 * A profile screen built on ActivityFeedFragment. onCreate takes the user id from the last path
 * segment of mLoaderUri and asks the server for that user, without a receiver. For anyone but the
 * current user, the menu gets a follow item whose icon follows UserContextCacheImpl's following
 * state. Tapping it queues a FollowerJob and flips the icon at once, without waiting for the job.
 */
package me.welretor.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.image.Utils;
import me.welretor.job.ApiJobManager;
import me.welretor.job.FollowerJob;

/**
 * The older profile screen: the user's activity feed (the "ARGS" user uri), with a follow button
 * for other users.
 */
public class ProfileFragment extends ActivityFeedFragment {

    @Inject
    ApiJobManager mApiJobManager;

    private String mUserId;
    private MenuItem mFollowMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so mApiJobManager is set from the very start of
        // the fragment's life.
        WelreTorApplication.getInstance().inject(this);
        super.onCreate(savedInstanceState);
        // mLoaderUri is read only after super.onCreate has run.
        mUserId = mLoaderUri.getLastPathSegment();
        ServerApi.getUserById(mUserId, null);
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.profile);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // On the current user's own profile no follow item is added. mFollowMenuItem then stays
        // null, so updateFollowMenuItem does nothing.
        if (!Utils.isCurrentUser(mUserId, getActivity())) {
            inflater.inflate(R.menu.follow_menu_item, menu);
            mFollowMenuItem = menu.findItem(R.id.menu_follow);
            updateFollowMenuItem(UserContextCacheImpl.getInstance().isFollowing(mUserId));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_follow) {
            boolean following = UserContextCacheImpl.getInstance().isFollowing(mUserId);
            mApiJobManager.addJobInBackground(new FollowerJob(mUserId));
            // The icon shows the opposite of the cached state straight away, while the FollowerJob
            // runs in the background.
            updateFollowMenuItem(!following);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateFollowMenuItem(boolean following) {
        if (mFollowMenuItem != null) {
            mFollowMenuItem.setIcon(following ? R.drawable.ic_following : R.drawable.ic_follow);
        }
    }

    @Override
    public String getViewTrackerConstant() {
        return "profile";
    }
}

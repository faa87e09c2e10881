/*
 * Shows the followers or following list of one user, given by a URI in the "ARGS" fragment
 * argument. getIntentArgs stores that URI, and createCursorLoader and triggerDataSync both read
 * it. getLoaderIndentifier picks the loader id by URI kind and sets the flags that
 * getViewTrackerConstant reads. Each onResume asks the server to sync, and a
 * DataSyncCompletedEvent from EventBus switches the progress bar to the empty view.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;

import de.greenrobot.event.EventBus;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.analytics.Metric;
import me.welretor.api.ServerApi;
import me.welretor.db.tables.UserTable;
import me.welretor.events.DataSyncCompletedEvent;
import me.welretor.ui.BaseUserListFragment;

public class ConnectionsListFragmnet extends BaseUserListFragment {

	private Uri mLoaderUri;
	private static final int USER_FOLLOWED_BY_LOADER = 206;
	private static final int USER_FOLLOWING_LOADER = 207;
	boolean isUserFollowedBy = false;
	boolean isUserFollowing = false;
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = getActivity();
		// Injection runs before super.onCreate so dependencies are in place during base setup.
		WelreTorApplication.getInstance().inject(this);
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy; the registration must stay paired with
		// onDestroy, as a view callback runs again each time the view is recreated.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected CursorLoader createCursorLoader(int loaderId, Bundle loaderArgBundle) {
		// One loader serves both ids; the URI alone decides followers or following.
		return new CursorLoader(	getActivity(), mLoaderUri,
				UtilCursor.IUserDetailsQuery.PROJECTION, null, null,
				"last_name COLLATE LOCALIZED, user_id");
	}

	@Override
	protected void getIntentArgs() {
		// With no arguments mLoaderUri stays null, and triggerDataSync on resume would then
		// fail on getLastPathSegment.
		mLoaderUri = getArguments() != null ? Uri.parse(getArguments().getString("ARGS")):null;
	}

	@Override
	protected int getLoaderIndentifier() {
		int loaderId;
		// Any URI that is not a following URI is treated as followed-by here.
		if(UserTable.isUserFollowing(mLoaderUri)){
			isUserFollowing = true;
			loaderId = USER_FOLLOWING_LOADER;
		}else{
			isUserFollowedBy = true;
			loaderId = USER_FOLLOWED_BY_LOADER;
		}
		return loaderId;
	}

	@Override
	protected void goSearch() {
		// No search implementation for this list.
	}

	@Override
	public void onResume() {
		super.onResume();
		triggerDataSync();
	}

	@Override
	protected boolean isSearch() {
		return false;
	}

	@Override
	protected void triggerDataSync() {
		// The user id is the URI's last path segment. A URI of neither kind makes no server call.
		String userId = mLoaderUri.getLastPathSegment();
		if (UserTable.isUserFollowedBy(mLoaderUri)) {
			ServerApi.getUserFollowedBy(userId, getReceiver());
		}
		else if (UserTable.isUserFollowing(mLoaderUri)) {
			ServerApi.getUserFollowing(userId, getReceiver());
		}
	}
	
	@Override
	public boolean isSectionEnabled() {
		return false;
	}

	public void onEventMainThread(DataSyncCompletedEvent dataSyncCompletedEvent) {
		//After the sync completes, switch the progress bar to the custom empty view.
		updateCustomEmptyView(false);
	}
	
	@Override
	protected String getEmptyViewText() {
		return UserTable.isUserFollowing(mLoaderUri)?getString(R.string.no_following):getString(R.string.no_followers);
	}

	@Override
    public void onDestroy() {
    	super.onDestroy();
    	EventBus.getDefault().unregister(this);
    }

	@Override
	public String getViewTrackerConstant() {
		// Null until getLoaderIndentifier has set a flag.
		return isUserFollowing?"following":isUserFollowedBy?"followers":null;
	}
	
	@Override
	protected void trackFragmentView() {
		// Skipped without a URI, since the target id comes from it.
		if (mLoaderUri != null){
			String userId = mLoaderUri.getLastPathSegment();
			Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_PAGE_VIEW).setIdentifier(getViewTrackerConstant()).setTargetId(userId).track();
		}
	}
}

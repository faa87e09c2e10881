/*
 * Follows or unfollows a user, updating the local following cache first and then calling the
 * server. The constructor picks the direction from UserContextCacheImpl.isFollowing. onAdded
 * stores or deletes the following entry, and onRun calls followUser or unFollowUser, applying the
 * opposite cache change if the server reports an error. Each cache change refreshes the
 * connections data through ConnectionsUpdateProviderTask only after the cache reports completion.
 * These jobs run in the follower_action group.
 */
package me.welretor.job;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import me.welretor.WelreTorApplication;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.User;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.ui.ConnectionsUpdateProviderTask;

public class FollowerJob extends Job {
	private String mUserId;
	private boolean isFollowAction;

	public FollowerJob(String userId) {
		super(new Params(Priority.HIGH).requireNetwork().persist().groupBy("follower_action"));
		mUserId = userId;
		// Read before onAdded changes the cache, so onRun still knows which request to send.
		isFollowAction = !UserContextCacheImpl.getInstance().isFollowing(mUserId);
	}

	@Override
	public void onAdded() {
		// update the ui
		if (isFollowAction) {
			addFollowing();
	   } else {
			deleteFollowing();
		}

	}

	@Override
	public void onRun() throws Throwable {
		if (isFollowAction) {
			ServerApi.followUser(mUserId, new NetworkRequestCallBack<User>() {

				@Override
				protected void handleResponse(ApiResponse<User> response) {

				}

				@Override
				protected void handleServerError(ResponseException e) {
					super.handleServerError(e);
					deleteFollowing(); //revert the Action
				}
			});
		} else {
			ServerApi.unFollowUser(mUserId, new NetworkRequestCallBack<User>() {
				@Override
				protected void handleResponse(ApiResponse<User> response) {
				}

				@Override
				protected void handleServerError(ResponseException e) {
					super.handleServerError(e);
					addFollowing(); //revert the Action
				}
			});
		}

	}

	@Override
	protected void onCancel() {
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}
	
	private void deleteFollowing(){
		// The refresh waits for the cache callback, so the provider task sees the changed
		// following set.
		UserContextCacheImpl.getInstance().deleteFollowing(mUserId, new UserContextCacheImpl.UserSyncCompleteCallback() {
			
			@Override
			public void onCompleted() {
				updateConnectionsData(false);
			}
		});
	}
	
	private void addFollowing(){
		UserContextCacheImpl.getInstance().storeFollowing(mUserId, new UserContextCacheImpl.UserSyncCompleteCallback() {
			@Override
			public void onCompleted() {
				// true tells the refresh that the change was a follow rather than an unfollow.
				updateConnectionsData(true);
			}
		});
	}
	
	private void updateConnectionsData(boolean isFollow) {
		// The task gets the direction of the cache change together with the user id being refreshed.
		ConnectionsUpdateProviderTask connectionsTask = new ConnectionsUpdateProviderTask(WelreTorApplication.getInstance(),isFollow);
		connectionsTask.execute(mUserId);
	}

}

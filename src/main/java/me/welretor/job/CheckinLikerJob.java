/*
 * Toggles the current user's like on an activity feed item, updating the cache and the stored feed
 * item at once and then calling the server. The direction is fixed in the constructor from
 * UserContextCacheImpl.isLiked. onAdded applies it and posts a SYNC_COMPLETE JobStatusEvent, and
 * onRun sends createLike or deleteLike for the item's activity id. If the server reports an error,
 * the local change is undone; success needs no further work. Like jobs run one at a time in the
 * like_action group.
 */
package me.welretor.job;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.v2.LikeCheckIn;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.events.ApiSyncStatus;
import me.welretor.views.activityfeed.UpdateActivityFeedItemTask;

public class CheckinLikerJob extends Job {

	private ActivityFeedItem mActivityFeedItem;
	private boolean isLikeAction;

	public CheckinLikerJob(ActivityFeedItem activityFeedItem) {
		super(new Params(Priority.HIGH).requireNetwork().persist().groupBy("like_action"));
		mActivityFeedItem = activityFeedItem;
		// Decided once, so the cache change made by onAdded does not flip the request that onRun
		// sends.
		isLikeAction = !UserContextCacheImpl.getInstance().isLiked(mActivityFeedItem);
	}

	@Override
	public void onAdded() {
		//update the ui
		if(isLikeAction){
			addCurrentUserLike();
		}
		else{
			deleteCurrentUserLike();
		}
		EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.SYNC_COMPLETE, this));
	}

	private void addCurrentUserLike() {
		// The cache is keyed by mapping id, while the server calls in onRun use the activity id.
		UserContextCacheImpl.getInstance().storeLike(mActivityFeedItem.getMappingId());
		LikeCheckIn likecheckin = new LikeCheckIn();
		likecheckin.setCheckInId(mActivityFeedItem.getMappingId());
		likecheckin.setUser(StateManager.getUser(WelreTorApplication.getInstance()));
		likecheckin.setUserId(StateManager.getUserId(WelreTorApplication.getInstance()));

		// A feed item with no likes gets a new list before the like is appended.
		if (mActivityFeedItem.getLikes() == null) {
			List<LikeCheckIn> likeCheckinList = new ArrayList<LikeCheckIn>();
			mActivityFeedItem.setLikes(likeCheckinList);
		}
		mActivityFeedItem.getLikes().add(likecheckin);
		updateFeedData();
	}

	private void deleteCurrentUserLike() {
		 UserContextCacheImpl.getInstance().deleteLike(mActivityFeedItem.getMappingId());
		List<LikeCheckIn> likes = mActivityFeedItem.getLikes();
		if (likes != null) {
			// Only the first like by the current user is removed, and the break ends the loop
			// before any index shifted by the removal is read.
			for (int i = 0; i < likes.size(); i++) {
				LikeCheckIn like = likes.get(i);
				if (like.getUser().getId()
						.equals(StateManager.getUserId(WelreTorApplication.getInstance()))) {
					likes.remove(i);
					break;
				}
			}
		}
		
		updateFeedData();
	}

	@Override
	public void onRun() throws Throwable {
		if(isLikeAction){
			ServerApi.createLike(mActivityFeedItem.getActivityId(),	new NetworkRequestCallBack<LikeCheckIn>() {

				@Override
				protected void handleResponse(ApiResponse<LikeCheckIn> response) {
				
				}

				@Override
				protected void handleServerError(ResponseException e) {
					super.handleServerError(e);
					deleteCurrentUserLike();// Revert the action
				}
			});
		}
		else{
			ServerApi.deleteLike(mActivityFeedItem.getActivityId(),new NetworkRequestCallBack<Void>() {
				@Override
				protected void handleResponse(ApiResponse<Void> response) {
				}

				@Override
				public void handleServerError(ResponseException error) {
					// Reverting a failed unlike: the job runs as persisted before onAdded, so its item
					// still holds the like; the cache entry and the stored item are put back.
					UserContextCacheImpl.getInstance().storeLike(mActivityFeedItem.getMappingId());
					updateFeedData();
					
				}
			});
		}	
	}
	
	private void updateFeedData(){
		// Every local change, including reverts, is saved through this one task.
		new UpdateActivityFeedItemTask( WelreTorApplication.getInstance(), mActivityFeedItem).execute();		
	}


	@Override
	protected void onCancel() {
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}

}

/*
 * Adds or deletes a comment on a check-in, showing the change in the local activity feed first and
 * then sending it to the server. onAdded marks the comment SYNCING or NOT_SYNCED depending on
 * connectivity and edits the comment list of mActivityFeedItem. Every local change is saved
 * through UpdateActivityFeedItemTask. onRun then calls createComment or deleteComment for
 * mActivityId. A successful create swaps in the server's comment marked SYNC_COMPLETE, and a
 * server error saves the feed item again. These jobs share the checkincomment_action group.
 */
package me.welretor.job;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.v2.CheckinComment;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.events.ApiSyncStatus;
import me.welretor.image.Utils;
import me.welretor.views.activityfeed.UpdateActivityFeedItemTask;

public class CheckinCommentJob extends Job {

	private String mActivityId;
	private CheckinComment mComment;
	private ActivityFeedItem mActivityFeedItem;

	private boolean mIsCreate;

	public CheckinCommentJob(String activityId,  CheckinComment comment, boolean isCreate,ActivityFeedItem activityFeedItem) {
		super(new Params(Priority.HIGH).requireNetwork().persist().groupBy("checkincomment_action"));

		mActivityId = activityId;
		mComment = comment;
		mIsCreate = isCreate;

		mActivityFeedItem =activityFeedItem;
		// The current user is attached before the job is queued, so the comment shown locally has
		// an author.
		mComment.setUser(StateManager.getUser(WelreTorApplication.getInstance()));

	}

	@Override
	public void onAdded() {
		// Connectivity at the moment of queueing decides how the pending comment is shown.
		if(Utils.isNetworkConnected(WelreTorApplication.getInstance())){
			mComment.setSyncState(ApiSyncStatus.SYNCING);
		}
		else{
			mComment.setSyncState(ApiSyncStatus.NOT_SYNCED);
		}
		if(mIsCreate){
			addCommentLocally();
		}
		else{
			deleteCommentLocally();
		}
	}

	@Override
	public void onRun() throws Throwable {

		if (mIsCreate) {
			ServerApi.createComment(mActivityId, mComment,
					new NetworkRequestCallBack<CheckinComment>() {

				@Override
				protected void handleResponse(ApiResponse<CheckinComment> response) {
					// The server's copy replaces the local one and is the copy added to the feed
					// item.
					mComment = response.getValue();
					mComment.setSyncState(ApiSyncStatus.SYNC_COMPLETE);
					addCommentLocally();
				}

				@Override
				protected void handleServerError(ResponseException e) {
					// The base handling runs first, and then the feed item is saved again as it
					// stands.
					super.handleServerError(e);
					updateCheckin();
				}
			});
		} else {
			ServerApi.deleteComment(mActivityId, mComment.getId(),
					new NetworkRequestCallBack<Void>() {
				@Override
				protected void handleResponse(ApiResponse<Void> response) {
				}

				@Override
				protected void handleServerError(ResponseException e) {
					super.handleServerError(e);
					updateCheckin();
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

	private void addCommentToActivityFeedItem() {
		List<CheckinComment> comments = mActivityFeedItem.getComments();
		// A feed item without comments gets a fresh list, which is set back on the item below.
		if (comments == null) {
			comments = new ArrayList<CheckinComment>();
		}
		comments.add(mComment);
		mActivityFeedItem.setComments(comments);
	}

	private void deleteCommentFromActivityFeedItem() {
		List<CheckinComment> comments = mActivityFeedItem.getComments();
		if (comments != null) {
			// Removal relies on CheckinComment equality; a null list stays null.
			comments.remove(mComment);			
		}
		mActivityFeedItem.setComments(comments);
	}

	private void deleteCommentLocally() {
		deleteCommentFromActivityFeedItem();
		updateCheckin();
	}

	private void addCommentLocally() {
		addCommentToActivityFeedItem();
		updateCheckin();
	}

	private void updateCheckin(){
		new UpdateActivityFeedItemTask(WelreTorApplication.getInstance(), mActivityFeedItem).execute();

	}
}

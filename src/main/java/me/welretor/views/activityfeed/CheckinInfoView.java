/*
 * Renders one check-in in the activity feed: a header, a list built from the item's comments and
 * notes, and like and comment buttons. Calling setInfo with a group takes its first activity,
 * records an impression metric, then stores that item in mActivityFeedItem. The button handlers
 * and metrics read that field later, so setInfo must run before any click. Liking swaps the icon
 * at once and queues a CheckinLikerJob. The comment button and a tap on the item both open the
 * comments screen. Each of these actions records a metric tagged with the kind of hosting screen.
 */
package me.welretor.views.activityfeed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.Metric;
import me.welretor.api.model.activityfeed.ActivityFeedGroup;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.v2.CheckinComment;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.job.ApiJobManager;
import me.welretor.job.CheckinLikerJob;
import me.welretor.ui.ActivityFeedFragmentActivity;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.views.ButtonProgressBarView;

import org.apache.commons.lang3.StringUtils;

public class CheckinInfoView extends ActivityInfoView implements ActivityInfoClickListener {
	private ButtonProgressBarView mLikeButton;
	private ImageButton mCommentButton;
	private CheckinInfoHeaderView mCheckinHeaderView;
	private CheckinCommentList mCommentList;
	private View mLikeCommentButtonLayout;
	
	/**
	 * Both icons are built once in the constructor; the active one is tinted with the primary
	 * colour resolved there.
	 */
	private Drawable mLikeButtonInactive;
	private Drawable mLikeButtonActive;
	
	/**
	 * Set only by setInfo and null until then; the click handlers and both tracking methods
	 * dereference it.
	 */
	private ActivityFeedItem mActivityFeedItem;
	
	@Inject
	ApiJobManager mApiJobManager;
	
	public CheckinInfoView(Context context) {
		this(context, null);
	}
	
	public CheckinInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.mContext = context;
				
		// Injection fills mApiJobManager, which performLike uses when queuing the like job.
		WelreTorApplication.getInstance().inject(this);
		
		mLikeButton = (ButtonProgressBarView) this.findViewById(R.id.like_button_progress);
		mCommentButton = (ImageButton) this.findViewById(R.id.activity_comment_view);	
		mCheckinHeaderView = (CheckinInfoHeaderView) this.findViewById(R.id.checkin_info_header);
		mCommentList = (CheckinCommentList) this.findViewById(R.id.checkin_comment_list);
		mLikeCommentButtonLayout = this.findViewById(R.id.action_linear_layout_activity_list_item);
		
		// Resolves the tint for the liked icon from StateManager's stored primary colour, with
		// R.color.action_bar_background also passed in.
		int primaryColourId = me.welretor.ui.util.UIUtils.getCustomColor(StateManager.getPrimaryColor(mContext), R.color.action_bar_background,mContext);
		
		mLikeButtonInactive = mContext.getResources().getDrawable(R.drawable.like);
		mLikeButtonActive = me.welretor.ui.util.UIUtils.colorImageDrawablesAndMutate(R.drawable.liked, mContext, primaryColourId);
	}
	
	@Override
	protected int getLayoutResourceId() {
		return R.layout.checkin_info;
	}
	
	@Override
	public void setInfo(ActivityFeedGroup activityGroup) {
		setInfo(activityGroup, false);
	}

	@Override
	public void setInfo(ActivityFeedGroup activityGroup, boolean isDetailView) {
		// Only the first activity of the group is shown; a group with an empty activity list makes
		// get(0) throw.
		ActivityFeedItem activity = activityGroup.getActivities().get(0);
		
		Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_IMPRESSION).setIdentifier("checkin").addMetadata("activityid", activity.getActivityId()).track();
		setInfo(activity,isDetailView);
	}
	
	public void setInfo(ActivityFeedItem activity, boolean isDetailView) {
		mActivityFeedItem = activity;
		
		// There is no else branch, so a view once set up as a detail view keeps the white,
		// unpadded container and the hidden button row.
		if (isDetailView) {
			View container = this.findViewById(R.id.activity_info_container);
			container.setBackgroundColor(this.getResources().getColor(android.R.color.white));
			container.setPadding(0, 0, 0, 0);
			mLikeCommentButtonLayout.setVisibility(View.GONE);
		}
		
		initLikeButton();
		initCommentButton();
		
		mCheckinHeaderView.setInfo(activity,false);
		
		// Build the set of comments to display underneath the header. This is usually the comments that exist in the array list
		// but if there is a photo and a note, a CheckinComment representing the note is stored
		// in the list at position 0
		List<CheckinComment> comments = new ArrayList<CheckinComment>();
		
		if (activity.getComments() != null) {
			comments.addAll(activity.getComments());
		}
		
    	// The note row is added only when there is at least one image and the notes are not blank.
    	// For example, two comments plus a photo and a note give three rows, with the note first,
    	// credited to the activity's source.
    	if (activity.getImages() != null && !activity.getImages().isEmpty() && StringUtils.isNotBlank(activity.getNotes())) {
			CheckinComment notes = new CheckinComment();
			notes.setUser(activity.getSource());
			notes.setMetadataTags(activity.getMetadataTags());
			notes.setComments(activity.getNotes());
			comments.add(0, notes);
		}
    
		
		// The list is never null at this point, so only the empty case hides it.
		if (comments == null || comments.isEmpty()) {
			mCommentList.setVisibility(View.GONE);
		}
		else {
			mCommentList.setVisibility(View.VISIBLE);
			mCommentList.setInfo(comments, activity, isDetailView);
		}
	}
	
	private void initLikeButton() {
		Drawable likeButtonDrawable;
		// The initial icon comes from the cached liked state, not from the button's previous look.
		if (UserContextCacheImpl.getInstance().isLiked(mActivityFeedItem)) {
			likeButtonDrawable = mLikeButtonActive;
		}
		else {
			likeButtonDrawable = mLikeButtonInactive;
		}
		
		mLikeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only when the button reports itself clickable; the progress spinner stays
				// until toggleLikeUI restores the button.
				if (mLikeButton.isClickable()) {
					mLikeButton.showProgress();
					performLike(mLikeButton);
				}
			}
		});
		
		mLikeButton.createImageViewButton(likeButtonDrawable,null);
		mLikeButton.showButton();
	}
	
	private void initCommentButton() {
		mCommentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the comments screen with the keyboard open and focus set, unlike a plain
				// item tap, which passes false for all three flags.
				openDetailedCheckinView(true, true, false);
			}
		});
	}
	
	@Override
	public void onActivityItemClicked(final ActivityFeedGroup activityGroup) {
		openDetailedCheckinView(false, false, false);
	}
	
	private void openDetailedCheckinView(boolean openKeyboard, boolean hasFocus, boolean autoScroll) {
		final Intent intent = CheckinCommentsFragmentActivity.createIntent(mContext, mActivityFeedItem, mActivityFeedItem.getActivityId(), mActivityFeedItem.getActivityGroupId(), openKeyboard, hasFocus, autoScroll);
		mContext.startActivity(intent);
		trackStartCommentAction();
	}
	
	private void performLike(ButtonProgressBarView likeButtonView) {
		// The state is read before toggling, so the icon shows the opposite of the cached state
		// right away, before the queued job runs. The metric receives this pre-toggle value.
		boolean isLiked = UserContextCacheImpl.getInstance().isLiked(mActivityFeedItem);
		
		
		toggleLikeUI(likeButtonView, !isLiked);
		
		mApiJobManager.addJobInBackground(new CheckinLikerJob(mActivityFeedItem));
		
		trackLikeAction(isLiked);
	}
	
	private void toggleLikeUI(ButtonProgressBarView likeButtonView, boolean isLiked) {
		Drawable likeButtonDrawable;
		if (isLiked) {
			likeButtonDrawable = mLikeButtonActive;
		}
		else {
			likeButtonDrawable = mLikeButtonInactive;
		}
		likeButtonView.createImageViewButton(likeButtonDrawable,null);
		likeButtonView.showButton();
	}
	
	private void trackStartCommentAction() {
		// Metrics are sent only when the context is an Activity. The view is "item", "profile" or
		// "activities" by host type, and "" for any other host. "itemid" carries the item id or
		// profile user id, and stays null on the feed.
		if (mContext instanceof Activity) {    			
			Activity activity = (Activity) mContext;
			String view = "";
			String  value = null;
			
			if (activity instanceof ItemDetailsFragmentActivity) {
				view = "item";
				value = ((ItemDetailsFragmentActivity)activity).getItemId();
			}
			else if (activity instanceof ProfileDisplayFragmentActivity) {
				view = "profile";
				value = ((ProfileDisplayFragmentActivity)activity).getProfileUserId();
			}
			else if (activity instanceof ActivityFeedFragmentActivity) {
				view = "activities";
			}
			
			Metric.Builder.create().setIdentifier("startcommentbutton").setMetricType(Metric.METRIC_TYPE_USER_ACTION).addMetadata("view", view).addMetadata("statusupdateid", mActivityFeedItem.getActivityId()).addMetadata("itemid", value).addMetadata("listid", null).track();
		}
	}
	
	private void trackLikeAction(boolean alreadyLiked) {
		if (mContext instanceof Activity) {    			
			Activity activity = (Activity) mContext;
			String view = "";
			String  value = null;
			
			if (activity instanceof ItemDetailsFragmentActivity) {
				view = "item";
				value = ((ItemDetailsFragmentActivity)activity).getItemId();
			}
			else if (activity instanceof ProfileDisplayFragmentActivity) {
				view = "profile";
				value = ((ProfileDisplayFragmentActivity)activity).getProfileUserId();
			}
			else if (activity instanceof ActivityFeedFragmentActivity) {
				view = "activities";
			}
			
			// "toggledto" reports the new state: a check-in that was not liked gives "on".
			Metric.Builder.create().setIdentifier("likebutton").setMetricType(Metric.METRIC_TYPE_USER_ACTION).addMetadata("view", view).addMetadata("statusupdateid", mActivityFeedItem.getActivityId()).addMetadata("itemid", value).addMetadata("listid", null).addMetadata("toggledto", alreadyLiked ? "off" : "on").track();
		}
	}
}

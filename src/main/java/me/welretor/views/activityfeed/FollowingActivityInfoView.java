package me.welretor.views.activityfeed;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import me.welretor.R;
import me.welretor.api.model.activityfeed.ActivityFeedGroup;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.activityfeed.ActivityTarget;
import me.welretor.ui.phone.ActivityInfoExpandedFragmentActivity;
import me.welretor.util.DateUtils;
import me.welretor.util.SpannableUtils;
import me.welretor.views.CircularPersonView;

/**
 * Card for "X is now following Y". A group of several follows by one user reads "X is now following
 * N users"; tapping it opens the expanded card, which lists each followed user.
 */
public class FollowingActivityInfoView extends ActivityInfoView {
    private CircularPersonView mUserImage;
    private TextView mText;
    private TextView mTimestamp;
    private ViewGroup mFollowedList;
    private boolean mIsDetailView;

    public FollowingActivityInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mUserImage = (CircularPersonView) findViewById(R.id.following_user_image);
        mText = (TextView) findViewById(R.id.following_text);
        mTimestamp = (TextView) findViewById(R.id.following_timestamp);
        mFollowedList = (ViewGroup) findViewById(R.id.following_detail_list);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.following_activity_info;
    }

    /**
     * Once shown as the detail view, the card stays one (the expanded view redraws it with plain
     * setInfo when the group's activities reload).
     */
    @Override
    public void setInfo(ActivityFeedGroup activityGroup, boolean isDetailView) {
        // Sticky: once set, a later plain setInfo(group), which passes false, keeps the card in
        // detail mode.
        mIsDetailView = mIsDetailView || isDetailView;
        super.setInfo(activityGroup, isDetailView);
    }

    @Override
    protected void renderSingleItem(ActivityFeedItem feedItem) {
        // A missing item or source returns early and leaves the card's earlier content as it was.
        if (feedItem == null || feedItem.getSource() == null) {
            return;
        }
        // Set by ActivityInfoView.setInfo before this call and non-empty here, because feedItem
        // came from it.
        List<ActivityFeedItem> activities = mActivityGroup.getActivities();
        mUserImage.setData(feedItem.getSource().getImageUrl(), feedItem.getSource().createFullUserNameString(),
                feedItem.getSource().getId());
        // Several follows (or one without a target) read as "N users", one as the user's name.
        Object followed = activities.size() > 1 || feedItem.getTarget() == null ? activities : feedItem.getTarget();
        mText.setText(SpannableUtils.createActivityFeedSpan(mContext, feedItem, R.string.x_is_now_following_y,
                feedItem.getSource(), followed));
        mText.setMovementMethod(LinkMovementMethod.getInstance());
        // A null time shows an empty timestamp.
        mTimestamp.setText(feedItem.getCreated() == null ? "" : DateUtils.getDisplayTimeForActivityFeed(feedItem.getCreated()));

        // Emptied on every render so repeated binds do not add the rows twice.
        mFollowedList.removeAllViews();
        if (mIsDetailView) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            for (ActivityFeedItem activity : activities) {
                ActivityTarget target = activity.getTarget();
                // Follows without a target get no row, so the list can be shorter than the group.
                if (target == null) {
                    continue;
                }
                // Inflated unattached and added after its text and avatar are set.
                View row = inflater.inflate(R.layout.user_autocomplete, mFollowedList, false);
                ((TextView) row.findViewById(R.id.user_autocomplete_text)).setText(
                        SpannableUtils.createSpannableUsernameString(mContext, target.getName(), target.getId(), activity.getActivityId(),
                                me.welretor.ui.util.UIUtils.getPrimaryColor(mContext)));
                ((TextView) row.findViewById(R.id.user_autocomplete_text)).setMovementMethod(LinkMovementMethod.getInstance());
                ((CircularPersonView) row.findViewById(R.id.user_autocomplete_person_view)).setData(null, target.getName(), target.getId());
                mFollowedList.addView(row);
            }
            // The list is shown only in detail mode, and then even when every target was skipped
            // and it is empty.
            mFollowedList.setVisibility(View.VISIBLE);
        } else {
            mFollowedList.setVisibility(View.GONE);
        }
    }

    /**
     * A single follow opens nothing more (its names are links); a group opens the expanded card.
     */
    @Override
    public void onActivityItemClicked(ActivityFeedGroup activityGroup) {
        // Nothing happens in the detail view or for a single follow. getActivities() must not be
        // null here.
        if (!mIsDetailView && activityGroup.getActivities().size() > 1) {
            // The expanded screen is given the feed row's layout to draw the same card.
            mContext.startActivity(ActivityInfoExpandedFragmentActivity.createIntent(mContext, activityGroup,
                    R.layout.activity_feed_following_item));
        }
    }
}

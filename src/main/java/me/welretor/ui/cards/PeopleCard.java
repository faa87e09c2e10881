/*
 * Shows a list card of users for either a following or a followers list, with one row per user
 * that opens that user's profile. setup stores the card type and owner id, wires the view-all link
 * to the connections screen, sets a plural subtitle from the list size, and then hands the list to
 * setData, which builds the rows and fires trackCardImpression. Row taps, view-all taps and
 * impressions are reported as metrics whose identifiers depend on the card type.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.IntDef;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.Metric;
import me.welretor.api.model.v2.User;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.ui.ConnectionsTabFragment;
import me.welretor.ui.phone.ConnectionsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

public class PeopleCard extends ListCardView<User> {

    public static final int FOLLOWING_CARD = 0;
    public static final int FOLLOWERS_CARD = 1;

    @IntDef({FOLLOWING_CARD, FOLLOWERS_CARD})
    public @interface PeopleCardType {
    }

    /**
     * Set by setup; every metric identifier and the connections page opened from view all are
     * chosen from it.
     */
    @PeopleCardType private int mPeopleCardType;

    private String mUserId;

    public PeopleCard(Context context) {
        this(context, null, 0);
    }

    public PeopleCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PeopleCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setup(List<User> data, String viewTrackerConstant, @PeopleCardType int peopleCardType, String userId) {
        mPeopleCardType = peopleCardType;
        mUserId = userId;

        // A following card passes FOLLOWERS_CARD as the page id and a followers card passes
        // FOLLOWING_CARD; any other value leaves the view-all listener as it was.
        switch (mPeopleCardType) {
            case FOLLOWING_CARD:
                setViewAllOnClickListener(createConnectionOnClickListener(FOLLOWERS_CARD));
                break;
            case FOLLOWERS_CARD:
                setViewAllOnClickListener(createConnectionOnClickListener(FOLLOWING_CARD));
                break;
        }

        // Must be set before setData, whose updateViews reads it, and data must be non-null; for
        // example, 4 users select the plural resource's form for 4 with 4 as its argument.
        mSubtitleMessage = getResources().getQuantityString(R.plurals.people, data.size(), data.size());

        setData(data, viewTrackerConstant);
    }

    @Override
    public View createRowView(final User user, final int pos) {
        // Inflated with no parent; ListCardView adds the row to its container after a divider.
        View view = inflate(mContext, R.layout.user_list_item, null);
        CircularPersonView userImg = ButterKnife.findById(view, R.id.user_list_item_profile_image);
        TextView userName = ButterKnife.findById(view, R.id.user_list_item_text);
        TextView userDescription = ButterKnife.findById(view, R.id.user_list_item_description);
        ImageButton followButton = ButterKnife.findById(view, R.id.user_list_item_follow_button);
        followButton.setVisibility(View.GONE);

        // override xml - generic list item views use descriptions
        userName.setMaxLines(Integer.MAX_VALUE);

        // Set data
        userImg.setData(user.getImageUrl(), user.getName(), user.getUserId());
        userName.setText(user.getName());
        userDescription.setText(user.getCompany());
        // A blank company hides the description line instead of leaving an empty gap.
        if (StringUtils.isBlank(user.getCompany())) {
            userDescription.setVisibility(View.GONE);
        } else {
            userDescription.setVisibility(View.VISIBLE);
        }

        // user and pos are captured so the tap reports which row of the card was opened.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent profileIntent = ProfileDisplayFragmentActivity.createProfileActivityIntent(user.getUserId(), getContext());
                getContext().startActivity(profileIntent);
                trackUserAction(user.getUserId(), pos);
            }
        });

        return view;
    }

    @Override
    public void trackCardImpression() {
        String identifier;
        if (mPeopleCardType == FOLLOWING_CARD) {
            identifier = "followingcard";
        } else {
            identifier = "followercard";
        }

        String usersMetadataKey;
        if (mPeopleCardType == FOLLOWING_CARD) {
            usersMetadataKey = "followings";
        } else {
            usersMetadataKey = "followers";
        }

        List<Object> usersToTrack = new ArrayList<>();
        // Only the rows actually drawn are reported, so with 10 users and a limit of 3 the metric
        // lists 3 users with numrows 3 and userstotal 10.
        for (int i = 0; i < mNumRows; i++) {
            User user = mData.get(i);
            // Follow state comes from the shared user context cache at impression time, not from
            // the User object.
            boolean isFollowing = UserContextCacheImpl.getInstance().isFollowing(user.getUserId());
            usersToTrack.add(new TrackedUser(user.getUserId(),
                    i,
                    isFollowing,
                    StringUtils.isNotBlank(user.getImageUrl())));
        }

        Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_IMPRESSION)
                .setIdentifier(identifier)
                .addMetadata(usersMetadataKey, usersToTrack.toArray())
                .addMetadata("numrows", mNumRows)
                .addMetadata("userstotal", mData.size())
                .track();
    }

    /**
     * pageId selects the tab of the connections screen, and the owner id from setup selects whose
     * connections are shown.
     */
    private View.OnClickListener createConnectionOnClickListener(@ConnectionsTabFragment.IdConnectionsTabs final int pageId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(ConnectionsFragmentActivity.createConnectionsActivityIntent(String.valueOf(mUserId), mContext, pageId));
                // Null arguments mark this as a view-all action in trackUserAction.
                trackUserAction(null, null);
            }
        };
    }

    // itemId and rowIndex are null for a view-all action, set for a tap on a row
    private void trackUserAction(String itemId, Integer rowIndex) {
        String identifier;
        if (mPeopleCardType == FOLLOWING_CARD) {
            identifier = "followingbutton";
        } else {
            identifier = "followerbutton";
        }

        // type is itemid for a row tap and viewall otherwise; view is the tracker constant that
        // was passed to setData.
        Metric.Builder.create()
                .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                .setIdentifier(identifier)
                .addMetadata("type", rowIndex != null ? "itemid" : "viewall")
                .addMetadata("itemid", itemId)
                .addMetadata("rowindex", rowIndex != null ? rowIndex : null)
                .addMetadata("view", getViewTrackerConstant())
                .track();
    }

    @SuppressWarnings("unused")
    public static class TrackedUser {
        /**
         * Public lowercase fields hold each drawn row's values in the impression metadata array.
         */
        public String userid;
        public int rowindex;
        public boolean isfollowing;
        public boolean hasimage;

        public TrackedUser(String userid, int rowindex, boolean isfollowing, boolean hasimage) {
            this.userid = userid;
            this.rowindex = rowindex;
            this.isfollowing = isfollowing;
            this.hasimage = hasimage;
        }
    }
}

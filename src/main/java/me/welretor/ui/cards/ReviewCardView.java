/*
 * Displays one person's rating of an item as a card: their avatar and full name, a non-clickable
 * star bar, the review text when present, and a sync-state indicator for that rating. `setup`
 * inflates the layout into this `RelativeLayout` once and applies the card background and equal
 * padding. `setData` fills everything from an `ItemRating` and makes both the avatar and the name
 * open the rater's profile.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.api.model.v2.ItemRating;
import me.welretor.api.model.v2.UserAction;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.views.CircularPersonView;
import me.welretor.views.DDRatingBar;
import me.welretor.views.SyncStatusView;

import org.apache.commons.lang3.StringUtils;

/**
 * Card view used for displaying a rating (in star format) and review
 */
public class ReviewCardView extends RelativeLayout {
    private CircularPersonView mCircularPersonView;
    private TextView mName;
    private DDRatingBar mRating;
    private View mDivider;
    private TextView mReview;
    private SyncStatusView mSyncStatusView;
    private Context mContext;

    public ReviewCardView(Context context) {
        super(context);
        mContext = context;
        setup();
    }

    public ReviewCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setup();
    }

    private void setup() {
        // Passing `true` for attach-to-root puts the layout's children under this card, so
        // `findViewById` on this view finds them.
        LayoutInflater.from(getContext()).inflate(R.layout.review_card, this, true);
        mCircularPersonView = (CircularPersonView) findViewById(R.id.review_card_circular_person_view);
        mName = (TextView) findViewById(R.id.review_card_name);
        mRating = (DDRatingBar) findViewById(R.id.review_card_rating);
        mDivider = findViewById(R.id.review_card_divider);
        mReview = (TextView) findViewById(R.id.review_card_review);
        mSyncStatusView = (SyncStatusView) findViewById(R.id.review_card_network_error);

        // The star bar is made non-clickable because this card only shows an existing rating by
        // someone.
        mRating.setClickable(false);
        setBackgroundResource(R.drawable.card_background);
        // A single dimension pads all four sides; `getDimensionPixelOffset` truncates it to whole
        // pixels.
        int padding = getResources().getDimensionPixelOffset(R.dimen.card_inside_padding);
        setPadding(padding, padding, padding, padding);
    }

    public void setData(ItemRating rating) {
        mCircularPersonView.setData(rating.getSource());
        mName.setText(rating.getSource().createFullUserNameString());
        mRating.setRating(rating.getRating());
        // The divider and the review text are shown or hidden together. Null, empty or
        // whitespace-only comments hide both.
        if (StringUtils.isNotBlank(rating.getComments())) {
            mDivider.setVisibility(VISIBLE);
            mReview.setVisibility(VISIBLE);
            mReview.setText(rating.getComments());
        } else {
            mDivider.setVisibility(GONE);
            mReview.setVisibility(GONE);
        }
        // The sync indicator reflects the state of this rating as a `RATING` user action, looked
        // up through the application instance.
        mSyncStatusView.setSyncState(rating.getSyncState(WelreTorApplication.getInstance(), UserAction.RATING));

        // One intent, targeting the rating's source user, is built per `setData` call and shared
        // by both listeners. Calling `setData` again replaces both listeners with ones for the new
        // source.
        final Intent intent = ProfileDisplayFragmentActivity.createProfileActivityIntent(rating.getSource().getId(), mContext);

        mCircularPersonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(intent);
            }
        });

        mName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(intent);
            }
        });

    }
}

/*
 * Renders an activity-feed card that asks the user to rate an item, showing the item title, its
 * average rating and review count, plus an empty star bar for the user's own rating.
 * `renderSingleItem` binds the injected views and reads the `RatingsToComplete` from the feed
 * item's activity context. It then asks the user-context cache whether this item was already
 * rated, to choose between the rating controls and the thank-you button. Picking a star switches
 * the card to its thanked state at once and posts a rating with an empty comment. An impression
 * metric is tracked on every render that gets past the null check.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import me.welretor.R;
import me.welretor.action.Reviewer;
import me.welretor.analytics.Metric;
import me.welretor.api.model.RatingsToComplete;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.DDRatingBar;
import me.welretor.views.activityfeed.ActivityInfoView;

/**
 * The view used for displaying a ratings card in the Activity Feed.
 */
public class RatingsCardActivityInfoView extends ActivityInfoView {
    @InjectView(R.id.ratings_card_separator)
    View mViewSeparator;

    @InjectView(R.id.rating_card_body)
    TextView mRatingCardBody;

    @InjectView(R.id.rating_card_average_rating_stars)
    DDRatingBar mAverageRating;

    @InjectView(R.id.rating_card_average_rating_text)
    TextView mAverageRatingText;

    @InjectView(R.id.rating_card_user_rating)
    DDRatingBar mUserRating;

    @InjectView(R.id.rating_card_thank_you_button)
    Button mThankYouButton;

    @InjectView(R.id.rating_card_number_of_ratings_text)
    TextView mNumReviews;

    /**
     * Looked up by hand rather than injected, and only inside `renderSingleItem`;
     * `setupUiComponents` reads it, so it has to be assigned before that method first runs.
     */
    private LinearLayout mRateSessionLayout;

    private Context mContext;

    public RatingsCardActivityInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override protected int getLayoutResourceId() {
        return R.layout.ratings_to_complete_card;
    }

    @Override protected void renderSingleItem(ActivityFeedItem feedItem) {
        // Injection runs on every render and before the null check, so the annotated fields are
        // bound even when the method returns early.
        ButterKnife.inject(this);
        if (feedItem == null || feedItem.getActivityContext() == null) {
            return;
        }

        final RatingsToComplete ratings = feedItem.getActivityContext().getRatingsToComplete();

        mRateSessionLayout = (LinearLayout)findViewById(R.id.rate_session_layout);
        // The cached check is keyed by item id; `true` here makes the card open directly in its
        // thanked state.
        boolean hasUserRated = UserContextCacheImpl.getInstance().hasRated(ratings.getItemId());
        setupUiComponents(hasUserRated);

        int reviewsCompleted = ratings.getRatingReviews();

        mRatingCardBody.setText(ratings.getItemTitle());
        // The cast truncates, so an average of 3.8 shows 3 stars while the text below still reads
        // "3.8".
        mAverageRating.setRating((int) ratings.getAverageRating());

        mUserRating.setDrawableColor(UIUtils.getPrimaryColor(mContext), Color.GRAY);

        // String concatenation prints the double in its Java form with no fixed precision, e.g.
        // 4.0 shows "4.0" and 3.75 shows "3.75".
        mAverageRatingText.setText(""+ratings.getAverageRating());
        mAverageRatingText.setTextColor(UIUtils.getPrimaryColor(mContext));

        // `reviewsCompleted` both selects the plural form and fills the format argument, e.g. 1
        // gives the singular string and 7 the plural.
        mNumReviews.setText(getResources().getQuantityString(R.plurals.reviews_, reviewsCompleted, reviewsCompleted));
        // Every render resets the user's stars to zero, whatever the cached rated state says.
        mUserRating.setRating(0);
        mUserRating.setTrackerData("activities",null, null, null);

        Metric.Builder.create()
                .setMetricType(Metric.METRIC_TYPE_IMPRESSION)
                .setIdentifier("ratesessioncard")
                .addMetadata("itemid", ratings.getItemId())
                .addMetadata("rating", ratings.getAverageRating())
                .addMetadata("numrows", ratings.getRatingReviews())
                .track();

        mUserRating.setOnRatingChangeListener(new DDRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(int rating) {
                // The card switches to the rated layout before the review is posted, so the change
                // shows regardless of how `postReview` turns out.
                setupUiComponents(true);
                submitFullReview(rating, "", ratings.getItemId());
            }
        });
    }

    /**
     * The two visibilities are always opposites. When rated, the title, separator, rating layout
     * and stars are `GONE` and the thank-you button is `VISIBLE`; when not rated, it is the
     * reverse.
     */
    private void setupUiComponents(boolean hasUserRated) {
        int visibilityBeforeRating = hasUserRated ? VISIBLE : GONE;
        int visibilityAfterRating = hasUserRated ? GONE : VISIBLE;

        mRateSessionLayout.setVisibility(visibilityAfterRating);
        mRatingCardBody.setVisibility(visibilityAfterRating);
        mViewSeparator.setVisibility(visibilityAfterRating);
        mUserRating.setVisibility(visibilityAfterRating);

        mThankYouButton.setVisibility(visibilityBeforeRating);

        // In the not-rated case the button's color and clickability are left as they were; it is
        // only hidden.
        if (hasUserRated) {
            mThankYouButton.setTextColor(UIUtils.getPrimaryColor(mContext));
            mThankYouButton.setClickable(false);
        }
    }

    private void submitFullReview(int rating, String comment, String itemId) {
        Reviewer reviewer = new Reviewer(mContext.getApplicationContext());
        reviewer.postReview(itemId, rating, comment);
    }
}

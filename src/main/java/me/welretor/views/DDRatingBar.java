/*
 * A horizontal row of five star-glyph TextViews built in the constructor. mRating drives their
 * colours through updateStars. A tap goes through onStarClicked, which sets the rating, sends a
 * rating metric built from the tracker data, and then calls the listener. setRating called from
 * code neither tracks nor notifies.
 */
package me.welretor.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.welretor.analytics.Metric;

/**
 * Five stars; a tap on the n-th star sets the rating to n and tells the listener (only while the bar is clickable).
 */
public class DDRatingBar extends LinearLayout {

    private static final int NUM_STARS = 5;

    private int mRating;
    private int mSelectedColor = Color.rgb(255, 160, 0);
    private int mUnselectedColor = Color.LTGRAY;
    private OnRatingChangeListener mOnRatingChangeListener;
    private String mTrackerView;
    private String mTrackerItemId;
    private String mTrackerListId;
    private String mTrackerComments;

    public interface OnRatingChangeListener {
        void onRatingChanged(int rating);
    }

    public DDRatingBar(Context context) {
        this(context, null);
    }

    public DDRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Each star's handler checks the bar's own isClickable, so calling setClickable(false) on
        // the bar makes it read-only.
        setClickable(true);
        for (int i = 1; i <= NUM_STARS; i++) {
            // A final copy lets each listener capture its star's rating: the i-th star, counting
            // from 1, sets rating i.
            final int starRating = i;
            TextView star = new TextView(context);
            star.setText("\u2605");
            star.setTextSize(24);
            star.setGravity(Gravity.CENTER);
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickable()) {
                        onStarClicked(starRating);
                    }
                }
            });
            addView(star);
        }
        // The rating starts at 0, so every star begins unselected.
        updateStars();
    }

    private void onStarClicked(int rating) {
        setRating(rating);
        // The metric is sent before the listener is called; fields left unset by setTrackerData go
        // in as null, and hascomments is true only for non-empty comments.
        Metric.Builder.create()
                .setMetricType(Metric.METRIC_TYPE_IMPRESSION)
                .setIdentifier("rateitem")
                .addMetadata("view", mTrackerView)
                .addMetadata("itemid", mTrackerItemId)
                .addMetadata("listid", mTrackerListId)
                .addMetadata("rating", rating)
                .addMetadata("hascomments", mTrackerComments != null && mTrackerComments.length() > 0)
                .track();
        if (mOnRatingChangeListener != null) {
            mOnRatingChangeListener.onRatingChanged(rating);
        }
    }

    public int getRating() {
        return mRating;
    }

    public void setRating(int rating) {
        // No range check: 0 clears every star, a value above 5 fills all five, and a negative
        // value fills none.
        mRating = rating;
        updateStars();
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        mOnRatingChangeListener = listener;
    }

    public void setDrawableColor(int selectedColor, int unselectedColor) {
        mSelectedColor = selectedColor;
        mUnselectedColor = unselectedColor;
        updateStars();
    }

    /** What the rating metric reports: the view it was given in, the item, its list and the review text. */
    public void setTrackerData(String view, String itemId, String listId, String comments) {
        mTrackerView = view;
        mTrackerItemId = itemId;
        mTrackerListId = listId;
        mTrackerComments = comments;
    }

    private void updateStars() {
        // Star i is selected when i < mRating, so a rating of 3 colours children 0, 1 and 2. Every
        // child is cast to TextView.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i < mRating ? mSelectedColor : mUnselectedColor);
        }
    }
}

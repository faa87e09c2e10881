/*
 * Fills a card with one text row per interest group and hides the card when there are none.
 * setup() can be called again with new data because it clears the earlier rows first. After
 * filling the card it sends one impression metric that carries the calling screen's tracker value
 * and the row count.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import me.welretor.R;
import me.welretor.analytics.Metric;
import me.welretor.api.model.v2.UserGroup;

/**
 * The profile's interests card: the names of the user's interest groups, one a row. Hidden when
 * the user has none.
 */
public class InterestsCardView extends BaseCardView {

    private LinearLayout mList;

    public InterestsCardView(Context context) {
        this(context, null);
    }

    public InterestsCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.interests_card, this);
        mList = (LinearLayout) findViewById(R.id.interests_card_list);
    }

    public void setup(List<UserGroup> userGroups, String viewTrackerConstant) {
        // Clearing first stops rows from an earlier call piling up. A null or empty list leaves
        // the container empty and the card gone, and no metric is sent.
        mList.removeAllViews();
        if (userGroups == null || userGroups.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        for (UserGroup userGroup : userGroups) {
            // The row is inflated with no parent, so addView below gives it the container's
            // default layout params.
            TextView row = (TextView) inflate(getContext(), R.layout.interests_card_row, null);
            row.setText(userGroup.getName());
            mList.addView(row);
        }
        Metric.Builder.create()
                .setMetricType(Metric.METRIC_TYPE_IMPRESSION)
                .setIdentifier("interestscard")
                .addMetadata("view", viewTrackerConstant)
                .addMetadata("numrows", userGroups.size())
                .track();
    }
}

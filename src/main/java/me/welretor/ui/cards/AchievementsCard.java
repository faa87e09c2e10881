/*
 * setup merges the earned and not-earned badges into one list, earned first, and writes isAcquired
 * onto each caller's Badge object. When both lists are empty or null, the card is hidden and
 * nothing is tracked. Otherwise it builds rows of four equal-width cells from BadgesAdapter views,
 * each opening its own badge. A tap on the card opens the badge grid for the user, with a flag
 * saying whether that user is the signed-in one. An impression with the earned count is tracked on
 * every call that shows the card.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.Metric;
import me.welretor.api.model.Badge;
import me.welretor.ui.BadgeDetailsFragment;
import me.welretor.ui.phone.BadgesFragmentActivity;
import me.welretor.views.BadgesAdapter;

import org.apache.commons.lang3.StringUtils;

/**
 * The profile's badges: the earned badges first (their image), then the ones not yet earned (their
 * greyed image), with "earned of total" as subtitle. A tap opens the badge; a tap elsewhere on the
 * card opens the badge grid.
 */
public class AchievementsCard extends BaseCardView {

    /**
     * Used both as each row's weight sum and as the split point between rows.
     */
    private static final int BADGES_PER_ROW = 4;

    private LinearLayout mGrid;
    private TextView mSubtitle;

    public AchievementsCard(Context context) {
        this(context, null);
    }

    public AchievementsCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.achievements_card, this);
        mGrid = (LinearLayout) findViewById(R.id.achievements_card_grid);
        mSubtitle = (TextView) findViewById(R.id.achievements_card_subtitle);
    }

    public void setup(List<Badge> earned, List<Badge> notEarned, final String userId, final String viewTrackerConstant) {
        List<Badge> badges = new ArrayList<>();
        if (earned != null) {
            for (Badge badge : earned) {
                // The flag is set on the caller's own objects, not on copies.
                badge.isAcquired = true;
                badges.add(badge);
            }
        }
        if (notEarned != null) {
            for (Badge badge : notEarned) {
                badge.isAcquired = false;
                badges.add(badge);
            }
        }
        // Both lists null or empty: the card is hidden and no listener or metric is set up.
        if (badges.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(BadgesFragmentActivity.createIntent(getContext(), userId,
                        StringUtils.equals(userId, StateManager.getUserId(getContext()))));
            }
        });
        // For example, 3 earned and 5 not earned gives a subtitle of 3 of 8.
        int earnedCount = earned == null ? 0 : earned.size();
        mSubtitle.setText(getResources().getString(R.string.badges_earned_of, earnedCount, badges.size()));
        // Rows of badges laid out in full, since the card sits in a scrolling page.
        mGrid.removeAllViews();
        BadgesAdapter adapter = new BadgesAdapter(getContext(), badges);
        LinearLayout row = null;
        for (int i = 0; i < badges.size(); i++) {
            // A new row starts at every fourth badge. For example, 6 badges give rows at i = 0 and
            // i = 4; the second row holds 2 cells and, with a weight sum of 4, they stay a quarter
            // wide.
            if (i % BADGES_PER_ROW == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setWeightSum(BADGES_PER_ROW);
                mGrid.addView(row);
            }
            // A null convertView makes a fresh cell each time. row is never null here, since i = 0
            // always creates one.
            View cell = adapter.getView(i, null, row);
            // Zero width with weight 1 gives each cell exactly one quarter of the row.
            cell.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            final Badge badge = badges.get(i);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(BadgeDetailsFragment.createIntent(getContext(), badge));
                    Metric.Builder.create()
                            .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                            .setIdentifier("badgebutton")
                            .addMetadata("view", viewTrackerConstant)
                            .addMetadata("badgeid", badge.getId())
                            .track();
                }
            });
            row.addView(cell);
        }
        Metric.Builder.create()
                .setMetricType(Metric.METRIC_TYPE_IMPRESSION)
                .setIdentifier("achievementscard")
                .addMetadata("view", viewTrackerConstant)
                .addMetadata("userid", userId)
                .addMetadata("numearned", earnedCount)
                .track();
    }
}

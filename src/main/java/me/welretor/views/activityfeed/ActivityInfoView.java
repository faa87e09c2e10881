package me.welretor.views.activityfeed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import me.welretor.api.model.activityfeed.ActivityFeedGroup;
import me.welretor.api.model.activityfeed.ActivityFeedItem;

/**
 * Base of the activity feed's cards. Each card inflates its own layout into itself and draws the first
 * activity of the group it is given. A tap on the feed row reaches the card through
 * onActivityItemClicked; cards without a tap action ignore it.
 */
public abstract class ActivityInfoView extends LinearLayout implements ActivityInfoClickListener {

    protected Context mContext;
    protected ActivityFeedGroup mActivityGroup;

    public ActivityInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setOrientation(VERTICAL);
        // This runs getLayoutResourceId() before the subclass's fields are initialised, so
        // implementations must return a constant. Attaching to this view lets subclass
        // constructors call findViewById right after super().
        LayoutInflater.from(context).inflate(getLayoutResourceId(), this, true);
    }

    protected abstract int getLayoutResourceId();

    public void setInfo(ActivityFeedGroup activityGroup) {
        // The feed's binding; only the expanded card passes true.
        setInfo(activityGroup, false);
    }

    public void setInfo(ActivityFeedGroup activityGroup, boolean isDetailView) {
        // Stored before rendering, because renderSingleItem overrides read mActivityGroup.
        mActivityGroup = activityGroup;
        ActivityFeedItem feedItem = null;
        // A null or empty activity list renders a null item, so every renderSingleItem override
        // must accept null.
        if (activityGroup.getActivities() != null && !activityGroup.getActivities().isEmpty()) {
            feedItem = activityGroup.getActivities().get(0);
        }
        renderSingleItem(feedItem);
    }

    /**
     * Draws one activity; cards that override setInfo themselves need not override this.
     */
    protected void renderSingleItem(ActivityFeedItem feedItem) {
    }

    @Override
    public void onActivityItemClicked(ActivityFeedGroup activityGroup) {
    }
}

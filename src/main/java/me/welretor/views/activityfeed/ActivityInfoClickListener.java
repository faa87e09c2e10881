package me.welretor.views.activityfeed;

import me.welretor.api.model.activityfeed.ActivityFeedGroup;

/**
 * Implemented by the feed's card views: the feed hands a tapped row's group to the card inside it.
 */
public interface ActivityInfoClickListener {
    /**
     * Called with the whole group of the tapped row; the implementation decides whether anything
     * happens.
     */
    void onActivityItemClicked(ActivityFeedGroup activityGroup);
}

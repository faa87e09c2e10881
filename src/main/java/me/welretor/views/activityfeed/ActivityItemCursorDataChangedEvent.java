package me.welretor.views.activityfeed;

import java.util.Date;

/**
 * Posted on the EventBus when the feed's activity cursor has been replaced; carries the paging
 * bound in force when it was loaded (null for the newest page).
 */
public class ActivityItemCursorDataChangedEvent {
    /**
     * Null means the newest page, not a missing value.
     */
    private final Date mModifiedBefore;

    public ActivityItemCursorDataChangedEvent(Date modifiedBefore) {
        mModifiedBefore = modifiedBefore;
    }

    public Date getModifiedBefore() {
        return mModifiedBefore;
    }
}

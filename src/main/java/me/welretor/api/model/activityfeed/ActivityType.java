package me.welretor.api.model.activityfeed;

import com.google.gson.annotations.SerializedName;

/**
 * Kind of an activity feed entry, as the server names it in "Type". The ordinal is stored in
 * activity.type (DDProvider's feed query compares ordinals), so new values go before UNKNOWN
 * only together with a schema wipe. A name the app does not know reads as UNKNOWN and the group is
 * skipped.
 */
public enum ActivityType {
    /**
     * The declaration order is the stored number: CHECKIN is 0, RATING 2, UNKNOWN 8. Reordering
     * changes what saved rows mean.
     */
    @SerializedName("Checkin")
    CHECKIN,
    @SerializedName("Following")
    FOLLOWING,
    @SerializedName("Rating")
    RATING,
    @SerializedName("PromotedPost")
    PROMOTED_POST,
    @SerializedName("Poll")
    POLL,
    @SerializedName("UpcomingSessions")
    UPCOMING_SESSIONS,
    @SerializedName("SurveysToComplete")
    SURVEYS_TO_COMPLETE,
    @SerializedName("RatingsToComplete")
    RATINGS_TO_COMPLETE,
    @SerializedName("Unknown")
    UNKNOWN
}

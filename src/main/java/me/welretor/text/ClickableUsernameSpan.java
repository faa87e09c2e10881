package me.welretor.text;

import android.content.Context;

import me.welretor.ui.phone.ProfileDisplayFragmentActivity;

/**
 * A user's name in an activity feed sentence; a tap opens that user's profile.
 */
public class ClickableUsernameSpan extends FeedLinkSpan {

    public ClickableUsernameSpan(Context context, String userId, String activityId) {
        // The intent is built once, when the span is made, and every tap starts that same intent.
        super(context, ProfileDisplayFragmentActivity.createProfileActivityIntent(userId, context, activityId));
    }
}

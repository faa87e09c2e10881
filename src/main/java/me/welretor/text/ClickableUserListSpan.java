package me.welretor.text;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.phone.UsersFragmentActivity;

/**
 * The "N users" part of a grouped activity sentence; a tap lists the users the grouped activities
 * point at (their targets, or their sources when they have no target).
 */
public class ClickableUserListSpan extends FeedLinkSpan {

    public ClickableUserListSpan(Context context, List<ActivityFeedItem> activities) {
        // The ids are collected once, here. Later changes to the activities list do not reach the
        // intent.
        super(context, UsersFragmentActivity.createUserListIntent(context, userIds(activities)));
    }

    /**
     * Gives one id per activity, in list order. Duplicates are kept, and an activity with neither
     * a target nor a source adds nothing.
     */
    private static List<String> userIds(List<ActivityFeedItem> activities) {
        List<String> userIds = new ArrayList<String>();
        for (ActivityFeedItem activity : activities) {
            if (activity.getTarget() != null) {
                userIds.add(activity.getTarget().getId());
            } else if (activity.getSource() != null) {
                userIds.add(activity.getSource().getId());
            }
        }
        return userIds;
    }
}

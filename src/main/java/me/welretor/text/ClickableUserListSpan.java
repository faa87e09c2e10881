package me.welretor.text;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.phone.UsersFragmentActivity;
import me.welretor.ui.util.UIUtils;

/**
 * The "N users" part of a grouped activity sentence; a tap lists the users the grouped activities
 * point at (their targets, or their sources when they have no target).
 */
public class ClickableUserListSpan extends ClickableSpan {
    private final Context mContext;
    private final List<ActivityFeedItem> mActivities;

    public ClickableUserListSpan(Context context, List<ActivityFeedItem> activities) {
        mContext = context;
        mActivities = activities;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(UIUtils.getPrimaryColor(mContext));
        ds.setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    public void onClick(View widget) {
        List<String> userIds = new ArrayList<String>();
        for (ActivityFeedItem activity : mActivities) {
            if (activity.getTarget() != null) {
                userIds.add(activity.getTarget().getId());
            } else if (activity.getSource() != null) {
                userIds.add(activity.getSource().getId());
            }
        }
        mContext.startActivity(UsersFragmentActivity.createUserListIntent(mContext, userIds));
    }
}

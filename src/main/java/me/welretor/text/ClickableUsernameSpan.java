package me.welretor.text;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.util.UIUtils;

/**
 * A user's name in an activity feed sentence; a tap opens that user's profile.
 */
public class ClickableUsernameSpan extends ClickableSpan {
    private final Context mContext;
    private final String mUserId;
    private final String mActivityId;

    public ClickableUsernameSpan(Context context, String userId, String activityId) {
        mContext = context;
        mUserId = userId;
        mActivityId = activityId;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(UIUtils.getPrimaryColor(mContext));
        ds.setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    public void onClick(View widget) {
        mContext.startActivity(ProfileDisplayFragmentActivity.createProfileActivityIntent(mUserId, mContext, mActivityId));
    }
}

package me.welretor.text;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.util.UIUtils;

/**
 * An item's name (a session, an exhibitor) in an activity feed sentence; a tap opens the item.
 */
public class ClickableItemSpan extends ClickableSpan {
    private final Context mContext;
    private final String mItemId;
    private final String mActivityId;

    public ClickableItemSpan(Context context, String itemId, String activityId) {
        mContext = context;
        mItemId = itemId;
        mActivityId = activityId;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(UIUtils.getPrimaryColor(mContext));
        ds.setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    public void onClick(View widget) {
        mContext.startActivity(ItemDetailsFragmentActivity.createItemDetailsIntent(mItemId, mContext, mActivityId));
    }
}

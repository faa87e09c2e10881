package me.welretor.text;

import android.content.Context;

import me.welretor.ui.phone.ItemDetailsFragmentActivity;

/**
 * An item's name (a session, an exhibitor) in an activity feed sentence; a tap opens the item.
 */
public class ClickableItemSpan extends FeedLinkSpan {

    public ClickableItemSpan(Context context, String itemId, String activityId) {
        // The intent is built once, when the span is made, and every tap starts that same intent.
        super(context, ItemDetailsFragmentActivity.createItemDetailsIntent(itemId, context, activityId));
    }
}

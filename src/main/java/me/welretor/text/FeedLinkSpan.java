package me.welretor.text;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import me.welretor.ui.util.UIUtils;

/**
 * A link in an activity feed sentence (a user's or an item's name, "N users"): bold, in the
 * event's primary colour; a tap starts the screen of what it names.
 */
public class FeedLinkSpan extends ClickableSpan {
    private final Context mContext;
    private final Intent mIntent;

    public FeedLinkSpan(Context context, Intent intent) {
        // The span keeps this context and starts activities from it. A context that is not an
        // activity needs FLAG_ACTIVITY_NEW_TASK on the intent.
        mContext = context;
        mIntent = intent;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Without super, ClickableSpan's default underline is not applied. The colour is read on
        // each draw.
        ds.setColor(UIUtils.getPrimaryColor(mContext));
        ds.setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    public void onClick(View widget) {
        mContext.startActivity(mIntent);
    }
}

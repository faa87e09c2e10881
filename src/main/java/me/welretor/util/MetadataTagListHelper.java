/*
 * Holds a list of MetadataTag and attaches a bold, coloured ClickableSpan over each mention or
 * hashtag range of a given SpannableString. The spans are set on the passed object itself, and
 * that same object is returned. Each span keeps the Context and, on a tap, starts the profile
 * screen for a mention or the hashtag feed for a hashtag, passing the tag's value.
 */
package me.welretor.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.List;

import me.welretor.api.model.activityfeed.MetadataTag;
import me.welretor.ui.activityfeed.HashtagFeedFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;

/**
 * Turns the mentions and hashtags of a post or comment into coloured links: a mention opens the
 * user's profile, a hashtag the feed of that hashtag.
 */
public class MetadataTagListHelper {

    /**
     * Types are compared ignoring case; a tag of any other type gets no span.
     */
    private static final String TYPE_MENTION = "Mention";
    private static final String TYPE_HASHTAG = "Hashtag";

    private final List<MetadataTag> mMetadataTags;

    public MetadataTagListHelper(List<MetadataTag> metadataTags) {
        mMetadataTags = metadataTags;
    }

    /**
     * Marks each tag's range (startIndex, length) of text; tags reaching past the text are left
     * out.
     */
    public SpannableString createMetadataTagListSpannableString(Context context, SpannableString text, int color) {
        // A null tag list leaves the text untouched.
        if (mMetadataTags == null) {
            return text;
        }
        for (MetadataTag tag : mMetadataTags) {
            int start = tag.getStartIndex();
            int end = start + tag.getLength();
            // Example: in text of length 10, a tag at startIndex 8 with length 3 ends at 11 and is
            // skipped, and a length of 0 gives start == end and is skipped too.
            if (start < 0 || end > text.length() || start >= end) {
                continue;
            }
            ClickableSpan span;
            if (TYPE_MENTION.equalsIgnoreCase(tag.getType())) {
                span = new MetadataTagSpan(context, color, tag.getValue(), true);
            } else if (TYPE_HASHTAG.equalsIgnoreCase(tag.getType())) {
                span = new MetadataTagSpan(context, color, tag.getValue(), false);
            } else {
                continue;
            }
            // With EXCLUSIVE_EXCLUSIVE, text inserted later at either edge of the range is not
            // added to the link.
            text.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    private static class MetadataTagSpan extends ClickableSpan {
        private final Context mContext;
        private final int mColor;
        private final String mValue;
        private final boolean mIsMention;

        MetadataTagSpan(Context context, int color, String value, boolean isMention) {
            mContext = context;
            mColor = color;
            mValue = value;
            mIsMention = isMention;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super is not called, so the link colour and underline that ClickableSpan applies by
            // default are replaced by this colour, in bold.
            ds.setColor(mColor);
            ds.setTypeface(Typeface.DEFAULT_BOLD);
        }

        @Override
        public void onClick(View widget) {
            if (mIsMention) {
                // The mention's value is passed as the profile argument, with null as the last
                // argument.
                mContext.startActivity(ProfileDisplayFragmentActivity.createProfileActivityIntent(mValue, mContext, null));
            } else {
                // The hashtag's value is passed to the feed screen as it is.
                mContext.startActivity(HashtagFeedFragmentActivity.createIntent(mContext, mValue));
            }
        }
    }
}

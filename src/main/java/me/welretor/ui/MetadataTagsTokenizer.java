package me.welretor.ui;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.MultiAutoCompleteTextView;

/**
 * Tokenizer for @mentions and #hashtags: a token is the run of non-blank characters that follows an
 * '@' or '#' standing at the start of the text or after a blank. Finding one reports its text (without
 * the trigger) to the callback, '@' to searchTag and '#' to searchHashtag. Anything else is no token,
 * so no suggestions are shown for plain words.
 */
public class MetadataTagsTokenizer implements MultiAutoCompleteTextView.Tokenizer {

    public interface MetadataTagsCallback {
        void searchTag(String filter);

        void searchHashtag(String filter);
    }

    private static final char MENTION_TRIGGER = '@';
    private static final char HASHTAG_TRIGGER = '#';

    private final MetadataTagsCallback mCallback;
    private final int mColor;

    public MetadataTagsTokenizer(MetadataTagsCallback callback, int color) {
        mCallback = callback;
        mColor = color;
    }

    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        // Walks back from the cursor over the current word, stopping at a blank, a trigger or the
        // start of the text.
        int i = cursor;
        while (i > 0 && !Character.isWhitespace(text.charAt(i - 1))
                && text.charAt(i - 1) != MENTION_TRIGGER && text.charAt(i - 1) != HASHTAG_TRIGGER) {
            i--;
        }
        // i == 0 means the text start was reached with no trigger, so there is no token.
        if (i > 0) {
            char trigger = text.charAt(i - 1);
            // A trigger only counts at the text start or after a blank, so "a@b" is no mention. In
            // "hi @an" with cursor 6, i stops at 4 after '@' at 3, so the filter is "an".
            boolean triggerStartsWord = i - 1 == 0 || Character.isWhitespace(text.charAt(i - 2));
            // The loop may also have stopped at a blank; that character is not a trigger and
            // yields no token.
            if (triggerStartsWord && (trigger == MENTION_TRIGGER || trigger == HASHTAG_TRIGGER)) {
                String filter = text.subSequence(i, cursor).toString();
                if (trigger == MENTION_TRIGGER) {
                    // The search is a side effect, fired each time the view asks for the token
                    // start.
                    mCallback.searchTag(filter);
                } else {
                    mCallback.searchHashtag(filter);
                }
                return i;
            }
        }
        // No token: start == cursor, which is below the threshold, so nothing is filtered.
        return cursor;
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        int i = cursor;
        int len = text.length();
        // The token ends at the next blank or at the text end.
        while (i < len && !Character.isWhitespace(text.charAt(i))) {
            i++;
        }
        return i;
    }

    /**
     * The picked name goes in as it is (the view itself adds the closing blank after tagging it),
     * drawn in the tag colour.
     */
    @Override
    public CharSequence terminateToken(CharSequence text) {
        SpannableString colored = new SpannableString(text);
        colored.setSpan(new ForegroundColorSpan(mColor), 0, colored.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return colored;
    }
}

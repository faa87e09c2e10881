package me.welretor.text;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * The plain part of an activity feed sentence: dark grey, light typeface (as
 * SpannableUtils.createBlackSpannableString draws it).
 */
public class BlackSpan extends CharacterStyle {
    /**
     * Opaque dark grey: alpha 0xff, and 0x30 for each of red, green and blue.
     */
    private static final int BLACK_TEXT_COLOR = 0xff303030;

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(BLACK_TEXT_COLOR);
        // This sets the colour and typeface every time the span is drawn.
        ds.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }
}

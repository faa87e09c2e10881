package me.welretor.ui.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import me.welretor.R;

/**
 * A card: a white panel with rounded corners and some inner padding that holds the card's views.
 */
public class BaseCardView extends FrameLayout {

    public BaseCardView(Context context) {
        this(context, null);
    }

    public BaseCardView(Context context, AttributeSet attrs) {
        // Every constructor ends in the three-argument one, so the card background is always set.
        this(context, attrs, 0);
    }

    public BaseCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Set after super, so it replaces any background given in XML attributes.
        setBackgroundResource(R.drawable.card_background);
    }
}

package me.welretor.ui.cards;

import android.content.Context;
import android.util.AttributeSet;

import me.welretor.R;

/**
 * Shown on one's own profile while nobody follows one and one follows nobody: a short text that
 * says how to connect with people.
 */
public class NoFollowersCard extends BaseCardView {

    public NoFollowersCard(Context context) {
        this(context, null);
    }

    public NoFollowersCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout's text is all the card shows. There is no data to bind.
        inflate(context, R.layout.no_followers_card, this);
    }
}

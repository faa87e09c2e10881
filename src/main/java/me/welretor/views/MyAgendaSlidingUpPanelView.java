package me.welretor.views;

import android.content.Context;
import android.util.AttributeSet;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * The "My Agenda" panel of the agenda screen: the sliding layout whose second child (the panel)
 * slides up over the day pager.
 */
public class MyAgendaSlidingUpPanelView extends SlidingUpPanelLayout {

    public MyAgendaSlidingUpPanelView(Context context) {
        super(context);
    }

    public MyAgendaSlidingUpPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * All three constructors are present so the view can be inflated from XML, with or without a
     * style.
     */
    public MyAgendaSlidingUpPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

/*
 * A FrameLayout that adds no behaviour of its own: each of its three constructors passes its
 * arguments to the matching FrameLayout constructor, so it can be built from code or inflated from
 * XML.
 */
package me.welretor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The main screen's content frame; DDParentContainer pads it below the toolbar.
 */
public class DDContentFragmentContainer extends FrameLayout {

    public DDContentFragmentContainer(Context context) {
        super(context);
    }

    public DDContentFragmentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DDContentFragmentContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

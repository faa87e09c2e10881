/*
 * Finds its toolbar, content frame and side navigation children on the first measure pass. Before
 * each measure, it sets the top padding of the frame and the side navigation to the toolbar's
 * stored height, or to zero. DDToolbar records that height in its own onLayout, so a height change
 * takes effect on the measure pass after the toolbar lays out. The two public methods only set
 * flags, and the new padding is applied on the next measure.
 */
package me.welretor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import me.welretor.R;

/**
 * ViewGroup that pads the content frame and the side navigation
 * by the height of the toolbar.
 */
public class DDParentContainer extends FrameLayout {

    private DDToolbar ddToolbar;
    private DDContentFragmentContainer ddContentFragmentContainer;
    private View sideNavigationContainer;
    // Toolbar height, used as top padding for the content frame and the side navigation
    private int toolBarHeight;
    /**
     * True applies toolbar-height padding, false applies zero padding.
     */
    private boolean setTopMargin = true;
    /**
     * Forces the padding to be reapplied on the next measure even when the height is unchanged; it
     * is cleared once applied.
     */
    private boolean isConfigChange;

    public DDParentContainer(Context context) {
        this(context, null);
    }

    public DDParentContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DDParentContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ddToolbar == null) {
            ddToolbar = (DDToolbar) findViewById(R.id.toolbar);
        }

        if (ddContentFragmentContainer == null) {
            ddContentFragmentContainer = (DDContentFragmentContainer) findViewById(R.id.content_frame);
        }
        if (sideNavigationContainer == null) {
            sideNavigationContainer = findViewById(R.id.microapp_navigation);
        }
        //Only need to redraw the padding if the toolbar height changed or there was a configChange
        if( isConfigChange || toolBarHeight != ddToolbar.getToolbarHeight()) {
            toolBarHeight = ddToolbar.getToolbarHeight();
            isConfigChange = false;
            if(setTopMargin) {
                ddContentFragmentContainer.setPadding(0, toolBarHeight, 0, 0);
                sideNavigationContainer.setPadding(0, toolBarHeight, 0, 0);
            } else {
                ddContentFragmentContainer.setPadding(0, 0, 0, 0);
                sideNavigationContainer.setPadding(0, 0, 0, 0);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setContentFramePadding() {
        setTopMargin = true;
        isConfigChange = true;

    }

    public void removeContentFramePadding() {
        setTopMargin = false;
        isConfigChange = true;
    }
}

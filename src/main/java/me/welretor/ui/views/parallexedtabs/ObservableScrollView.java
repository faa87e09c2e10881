package me.welretor.ui.views.parallexedtabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import me.welretor.ui.util.UIUtils;

/**
 * ScrollView of a sticky tab page. Its content starts below the hero and the tabs (top padding of
 * 65% of the screen height plus the 48dp tab strip), it can always scroll far enough for the tabs
 * to dock, and it reports its scroll offset to the StickyScrollListener.
 */
public class ObservableScrollView extends ScrollView {

    /**
     * Must stay equal to the hero height factor in StickyTabsFragment.bindStickyTabs, so the
     * content starts just below the hero and the tabs.
     */
    private static final double HEADER_PROPORTION = 0.65;
    private static final int TABS_HEIGHT_DP = 48;

    private StickyScrollListener mScrollListener;
    private int mTabsHeight;

    public ObservableScrollView(Context context) {
        this(context, null);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTabsHeight = UIUtils.convertDPtoPX(TABS_HEIGHT_DP, context);
        // Example: a 1920 px screen at density 3 gives 1248 + 144 = 1392 px of top padding.
        int header = (int) (UIUtils.getScreenHeightInPx(context) * HEADER_PROPORTION) + mTabsHeight;
        setPadding(getPaddingLeft(), header, getPaddingRight(), getPaddingBottom());
        // Lets the content draw into the top padding, so it can scroll up over the header area
        // instead of being cut off at the padding edge.
        setClipToPadding(false);
    }

    public void setScrollListener(StickyScrollListener scrollListener) {
        mScrollListener = scrollListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The content is at least one screen minus the tab strip high, so every page can scroll
        // the hero away and the pages stay in step.
        if (getChildCount() > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            View child = getChildAt(0);
            child.setMinimumHeight(Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - mTabsHeight));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollListener != null) {
            // Only the vertical offset is passed on.
            mScrollListener.onScrollChanged(t);
        }
    }
}

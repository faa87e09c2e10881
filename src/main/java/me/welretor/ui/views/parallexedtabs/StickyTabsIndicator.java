package me.welretor.ui.views.parallexedtabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The hero header and the tab strip laid over the tab pages. It moves up with the pages' scroll
 * until only the tab strip (its last child) is left showing, where it docks; the header above the
 * tabs moves at half speed (parallax).
 */
public class StickyTabsIndicator extends LinearLayout {

    public StickyTabsIndicator(Context context) {
        this(context, null);
    }

    public StickyTabsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * @param offsetY the pages' scroll offset (0 = at the top)
     */
    public void moveToYCoordinate(float offsetY) {
        float maxScroll = getMaxScroll();
        // Clamped to 0..maxScroll. With height 300 and tabs 48, maxScroll is 252, so an offset of
        // 400 leaves the view translated by -252.
        float scroll = Math.max(0, Math.min(offsetY, maxScroll));
        setTranslationY(-scroll);
        if (getChildCount() > 1) {
            // The whole view moves up by scroll and the header moves down by half of it, so the
            // header travels up at half speed.
            getChildAt(0).setTranslationY(scroll / 2);
        }
    }

    /**
     * The indicator's translation: 0 at rest, down to minus the header height when docked.
     */
    public float getCurrentIndicatorScroll() {
        return getTranslationY();
    }

    private float getMaxScroll() {
        if (getChildCount() > 1) {
            View tabs = getChildAt(getChildCount() - 1);
            // Before the first layout getHeight() is 0, so the measured sizes are used.
            int height = getHeight() > 0 ? getHeight() : getMeasuredHeight();
            int tabsHeight = tabs.getHeight() > 0 ? tabs.getHeight() : tabs.getMeasuredHeight();
            if (height > 0) {
                return height - tabsHeight;
            }
            // Without any size, this falls back to the header's layout height. The max(0) drops
            // MATCH_PARENT and WRAP_CONTENT, which are negative constants.
            return getChildAt(0).getLayoutParams() != null ? Math.max(0, getChildAt(0).getLayoutParams().height) : 0;
        }
        // With only one child there is no header to slide away, so the view never moves.
        return 0;
    }
}

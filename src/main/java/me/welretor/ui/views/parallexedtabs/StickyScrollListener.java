package me.welretor.ui.views.parallexedtabs;

/**
 * Told by the tab pages how far their content has scrolled, so the host can move the sticky tab
 * indicator and keep the other pages in step.
 */
public interface StickyScrollListener {

    /**
     * @param offsetY how far the page has scrolled, in pixels (0 = at the top)
     */
    void onScrollChanged(float offsetY);

    /**
     * Index of the page currently shown.
     */
    int getCurrentPageIndex();
}

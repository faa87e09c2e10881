package me.welretor.ui.views.parallexedtabs;

/**
 * A tab page under a sticky tab indicator.
 */
public interface StickyFragmentHelper {

    /**
     * Set by the pager adapter before the page is shown. The page hands it to its scroll view.
     */
    void setFragmentScrollListener(StickyScrollListener scrollListener);

    ObservableScrollView getScrollView();

    /**
     * @param y the indicator's current translation (0 or negative)
     */
    void syncScroll(float y);

    void trackStickyTabFragment();
}

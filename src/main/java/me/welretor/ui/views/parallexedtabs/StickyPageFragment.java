package me.welretor.ui.views.parallexedtabs;

import android.view.View;

import me.welretor.ui.BaseFragment;

/**
 * A tab page under a sticky header whose content scrolls in an ObservableScrollView that reports
 * to the host's listener.
 */
public abstract class StickyPageFragment extends BaseFragment implements StickyFragmentHelper {

    private StickyScrollListener mStickyScrollListener;
    private ObservableScrollView mStickyScrollView;

    /**
     * The page's scroll view, from its onCreateView.
     */
    protected void setScrollView(ObservableScrollView scrollView) {
        // Call from onCreateView. The listener may already have arrived from the adapter, and it
        // is passed to the view here.
        mStickyScrollView = scrollView;
        mStickyScrollView.setScrollListener(mStickyScrollListener);
    }

    @Override
    public void setFragmentScrollListener(StickyScrollListener scrollListener) {
        mStickyScrollListener = scrollListener;
        // Before the view exists only the listener is kept. setScrollView applies it later.
        if (mStickyScrollView != null) {
            mStickyScrollView.setScrollListener(scrollListener);
        }
    }

    @Override
    public ObservableScrollView getScrollView() {
        return mStickyScrollView;
    }

    /**
     * The header's translation is 0 or negative; the page scrolls by the same amount.
     */
    @Override
    public void syncScroll(float y) {
        View scrollView = getScrollView();
        if (scrollView != null) {
            // Example: a header translation of -300 scrolls the page to y = 300.
            scrollView.scrollTo(0, (int) -y);
        }
    }
}

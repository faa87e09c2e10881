package me.welretor.ui.util;

import android.widget.AbsListView;

import com.melnykov.fab.FloatingActionButton;

/**
 * Scroll listener for lists with a floating action button that also pages: once fewer than
 * visibleThreshold rows are left below the visible ones, onLoadMore asks for the next page. No
 * further page is asked for until the list has grown.
 */
public abstract class FabInfiniteScrollListener extends FloatingActionButton.FabOnScrollListener {
    private int mVisibleThreshold;
    private int mCurrentPage = 0;
    private int mPreviousTotalItemCount = 0;
    /**
     * Starts true, so the first growth of the list is awaited as page 1 before any load is asked
     * for.
     */
    private boolean mLoading = true;

    public FabInfiniteScrollListener(int visibleThreshold) {
        mVisibleThreshold = visibleThreshold;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The superclass keeps the button's show and hide on scroll.
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // A shrunken list (a refresh) starts the paging over.
        if (totalItemCount < mPreviousTotalItemCount) {
            mCurrentPage = 0;
            mPreviousTotalItemCount = totalItemCount;
            // An emptied list waits for its first rows again. A shorter list that is not empty may
            // ask for more straight away.
            mLoading = totalItemCount == 0;
        }
        // Growth past the last known size ends the pending load and counts one more page.
        if (mLoading && totalItemCount > mPreviousTotalItemCount) {
            mLoading = false;
            mPreviousTotalItemCount = totalItemCount;
            mCurrentPage++;
        }
        // Example: 50 rows, 10 visible, threshold 5. 50 - 10 <= first + 5, so the load starts once
        // the first visible row is 35 or more.
        if (!mLoading && totalItemCount - visibleItemCount <= firstVisibleItem + mVisibleThreshold) {
            mLoading = true;
            onLoadMore(mCurrentPage + 1, totalItemCount);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}

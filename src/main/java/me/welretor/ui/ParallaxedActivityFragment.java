/*
 * Adds a header view from the subclass to the top of the activity feed list and reports how far
 * the list has scrolled, so a sticky parallax container can move with it. The container registers
 * itself through setFragmentScrollListener. Offsets are only reported while this fragment is on
 * page index 1 and the header row is still the first visible item.
 */
package me.welretor.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import me.welretor.R;
import me.welretor.ui.agenda.details.view.SessionLayoutUtils;
import me.welretor.ui.views.parallexedtabs.ObservableScrollView;
import me.welretor.ui.views.parallexedtabs.StickyFragmentHelper;
import me.welretor.ui.views.parallexedtabs.StickyScrollListener;

public abstract class ParallaxedActivityFragment extends ActivityFeedFragment implements StickyFragmentHelper {

	private StickyScrollListener mStickyScrollListener;

	public abstract View getHeaderView();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFlockActionBarTitle("");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Older ListViews accept header views only before an adapter is set, so the header is
		// added before the superclass setup runs.
		ListView listView = (ListView) getAbsListView();
		listView.addHeaderView(getHeaderView());
		super.onActivityCreated(savedInstanceState);

		int padding = getResources().getDimensionPixelSize(R.dimen.feed_list_padding);
		// Top padding is zero so the header sits flush against the top edge.
		getAbsListView().setPadding(padding, 0, padding, padding); // left, top, right, bottom
	}

	@Override
	public void onResume() {
		doRefresh();
		getAbsListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Skips reporting when no container is registered or another page is showing, so
				// hidden pages don't move the shared header.
				if (mStickyScrollListener == null || !isCurrentlyVisible()){
					return;
				}

				if(getAbsListView().getChildCount() > 0){
					// The offset is only known while the header row is on screen. Example: a
					// header top of -120 px reports 120.
					if(getAbsListView().getFirstVisiblePosition() == 0){
						int diff = -getAbsListView().getChildAt(0).getTop();
						mStickyScrollListener.onScrollChanged(diff);
					}
				}
			}
		});
		super.onResume();
	}

	private boolean isCurrentlyVisible() {
		// Reports the page as visible when no listener is set. onScroll has already returned in
		// that case.
		return (mStickyScrollListener == null) || (mStickyScrollListener.getCurrentPageIndex() == 1);
	}

	@Override
	protected String getActionBarTitle() {
		return "";
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	@Override
	public void setFragmentScrollListener(StickyScrollListener stickyScrollListener) {
		mStickyScrollListener = stickyScrollListener;
	}

	@Override
	public ObservableScrollView getScrollView() {
		// Returns null because scrolling comes from the list, not from a scroll view.
		return null;
	}

	@Override
	public void syncScroll(float y) {
		// Truncates the offset to whole pixels and moves the list to it.
		SessionLayoutUtils.moveListViewToOffset((ListView) getAbsListView(), (int) y);

	}
}

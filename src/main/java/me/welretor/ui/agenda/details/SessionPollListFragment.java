/*
 * Shows the polls of a single agenda item as a tab inside a sticky-tab details screen. The item id
 * comes in through the fragment arguments and drives both the poll query and the server sync.
 * While the top of the list is visible, the list's scroll position is reported to the sticky-tab
 * listener. The host screen can also push a scroll offset back into the list through syncScroll.
 */
package me.welretor.ui.agenda.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.api.ServerApi;
import me.welretor.ui.agenda.details.view.SessionLayoutUtils;
import me.welretor.ui.poll.PollListFragment;
import me.welretor.ui.poll.PollViewModelLoader;
import me.welretor.ui.views.parallexedtabs.ObservableScrollView;
import me.welretor.ui.views.parallexedtabs.StickyFragmentHelper;
import me.welretor.ui.views.parallexedtabs.StickyScrollListener;

public class SessionPollListFragment extends PollListFragment implements StickyFragmentHelper {

	/**
	 * Stores the item id under the "ARGS" key, which onCreate reads back; the instance should be
	 * created this way, because onCreate dereferences the arguments without a null check.
	 */
	public static SessionPollListFragment createInstance(String itemId) {

		SessionPollListFragment sessionPollListFragment = new SessionPollListFragment();
		Bundle args = new Bundle();
		args.putString("ARGS", itemId);
		sessionPollListFragment.setArguments(args);
		return sessionPollListFragment;
	}

	private String mItemId;
	private StickyScrollListener mStickyScrollListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mItemId = getArguments().getString("ARGS");
		// Sets the query to the ITEM type, keyed only by this item id, with the second option left
		// null.
		setPollQueryOptions(new PollViewModelLoader.PollQueryOptions(PollViewModelLoader.PollQueryType.ITEM, null, mItemId));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		((ListView) getAbsListView()).addHeaderView(getHeaderView());
		// The header is added before the superclass call, so it is in place before any adapter the
		// superclass may attach; older ListView versions reject headers added after an adapter is
		// set.
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void setFragmentScrollListener(StickyScrollListener scrollListener) {

		mStickyScrollListener = scrollListener;
	}

	@Override
	public ObservableScrollView getScrollView() {

		// This tab has no ObservableScrollView; it reports scrolling through the list listener set
		// up in onResume instead.
		return null;
	}

	@Override
	public void syncScroll(float y) {

		// The float offset is truncated to whole pixels before the list is moved.
		SessionLayoutUtils.moveListViewToOffset((ListView) getAbsListView(), (int) y);
	}

	@Override
	public void trackStickyTabFragment() {

		// Nothing to do here
	}

	@Override
	public void triggerDataSync() {
		// Fetches this item's polls and sends the results to the inherited sync fragment's
		// receiver, then turns on the host's refresh indicator; the cast requires a
		// BaseFragmentActivity host.
		ServerApi.getPollsByItemId(mItemId, mSyncStatusUpdaterFragment.getReceiver());
		((BaseFragmentActivity) getActivity()).updateRefreshStatus(true);
	}

	private View getHeaderView() {

		return LayoutInflater.from(getActivity()).inflate(R.layout.session_padded_header, getAbsListView(), false);
	}

	@Override
	public void onResume() {

		getAbsListView().setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// No op
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				if (mStickyScrollListener != null && getAbsListView().getChildCount() > 0 && getAbsListView().getFirstVisiblePosition() == 0) {
					// The offset is only meaningful while position 0 is on screen. For example, a
					// first child whose top is at -40 reports 40 pixels scrolled.
					int top = -getAbsListView().getChildAt(0).getTop();
					mStickyScrollListener.onScrollChanged(top);
				}
			}
		});
		super.onResume();
	}
}

/*
 * Shows conference-wide polls in a list fed by a loader that reads the local poll cache, while a
 * separate server sync refreshes that cache. onCreate fixes the query to the global type and wires
 * a status fragment whose callback stops the activity's refresh indicator. onActivityCreated
 * installs the adapter, restarts the loader and starts a sync, which the refresh menu item can
 * repeat. A loader result replaces the adapter's data unless it reports an error or no rows, in
 * which case the current list stays on screen.
 */
package me.welretor.ui.poll;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.api.ServerApi;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.SyncStatusUpdaterFragment;
import me.welretor.ui.poll.PollViewModelLoader.PollQueryOptions;
import me.welretor.ui.poll.PollViewModelLoader.PollQueryType;

/**
 * Fragment class to display conference wide polls
 * 
 */
public class PollListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<PollViewModelList> {

	/**
	 * Identifies this fragment's poll loader in its LoaderManager, so restartLoader rebuilds the
	 * same slot each time.
	 */
	private static final int GLOBAL_POLL_LOADER_ID = 1502;
	private PollListAdapter mPollListAdapter;
	private Context mContext;
	private PollQueryOptions mPollQueryOptions;

	protected SyncStatusUpdaterFragment mSyncStatusUpdaterFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// GLOBAL ignores both ids, so the null pollId and itemId pass the checks made when the
		// loader builds its URI.
		PollQueryOptions options = new PollQueryOptions(PollQueryType.GLOBAL, null, null);
		setPollQueryOptions(options);
		setHasOptionsMenu(true);
		// Must exist before onActivityCreated, because triggerDataSync reads its receiver there.
		mSyncStatusUpdaterFragment = new SyncStatusUpdaterFragment();
		mSyncStatusUpdaterFragment.setCallback(new PollServiceListener());
	}
	
	@Override
	public String getViewTrackerConstant(){
		return "polls";
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the adapter and the loader, which are both built after attachment.
		mContext = activity;
	}

	@Override
	public int getViewIdToInflate() {
		return R.layout.poll_list;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.refresh_menu_items, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		// Refresh is consumed here and reported as handled; any other item returns the
		// superclass's result.
		if (item.getItemId() == R.id.menu_refresh) {
			triggerDataSync();
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onLoadFinished and onLoaderReset call the adapter directly, so it has to be set before
		// the loader is restarted.
		mPollListAdapter = new PollListAdapter(mContext, R.layout.poll_card_item);
		getAbsListView().setAdapter(mPollListAdapter);
		// restartLoader discards any existing loader with this id and builds a new one through
		// onCreateLoader, so the current query options take effect.
		getLoaderManager().restartLoader(GLOBAL_POLL_LOADER_ID, null, this);
		triggerDataSync();
	}

	@Override
	public Loader<PollViewModelList> onCreateLoader(int i, Bundle bundle) {
		return new PollViewModelLoader(mContext, getPollQueryOptions());
	}

	@Override
	public void onLoadFinished(Loader<PollViewModelList> pollViewModelLoader, PollViewModelList pollViewModelList) {
		// Skips results that arrive after the fragment is detached; null, ERROR and NOT_FOUND
		// leave the adapter untouched, so an empty cache keeps whatever was already shown.
		if (isAdded() && pollViewModelList != null) {
			if(pollViewModelList.getStatus() == PollViewModelList.ERROR || pollViewModelList.getStatus()==PollViewModelList.NOT_FOUND){
				return;
			}
			mPollListAdapter.setData(pollViewModelList.getPolls());
		}
	}

	/**
	 * Call the api service to refresh the data
	 */
	public void triggerDataSync() {
		// Starts the server fetch; its outcome reaches PollServiceListener through the receiver,
		// which then turns the indicator off again.
		ServerApi.getGlobalPolls(mSyncStatusUpdaterFragment.getReceiver());
		((BaseFragmentActivity) getActivity()).updateRefreshStatus(true);

	}

	@Override
	public void onLoaderReset(Loader<PollViewModelList> loader) {
		// Drops the adapter's data, which came from the loader being reset.
		mPollListAdapter.setData(null);
	}

	/**
	 * Class to handle the response from the service
	 * 
	 */
	private class PollServiceListener implements SyncStatusUpdaterFragment.OnFinishedCallback {

		@Override
		public void onSuccess(Bundle resultData) {
			// Success and error both only stop the indicator started by triggerDataSync; the
			// isAdded check avoids calling getActivity after detach, when it returns null.
			if (isAdded()) {
				((BaseFragmentActivity) getActivity()).updateRefreshStatus(false);
			}
		}

		@Override
		public void onRunning() {
		}

		@Override
		public void onError(Bundle resultData) {
			if (isAdded()) {
				((BaseFragmentActivity) getActivity()).updateRefreshStatus(false);
			}
		}

	}

	/**
	 * Read by onCreateLoader, so changed options apply only when the loader is next created.
	 */
	public PollQueryOptions getPollQueryOptions() {
		return mPollQueryOptions;
	}

	public void setPollQueryOptions(PollQueryOptions mPollQueryOptions) {
		this.mPollQueryOptions = mPollQueryOptions;
	}
}

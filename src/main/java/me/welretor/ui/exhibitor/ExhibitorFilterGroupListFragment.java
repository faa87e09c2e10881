/*
 * Lists the filters of one filter group, each with its number of exhibitors, and opens an
 * exhibitor grid for the filter tapped. Two loaders feed the same cursor adapter. The normal
 * loader queries every filter in the group, and the search loader, started by onSearch with the
 * typed text, narrows that query; onSearchClose restarts the normal one. Both sort by filter name
 * and use the same projection, so the adapter and the click handler read columns 0, 1 and 2 as
 * name, id and item count.
 */
package me.welretor.ui.exhibitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import me.welretor.R;
import me.welretor.analytics.Metric;
import me.welretor.api.model.v2.FilterGroup;
import me.welretor.db.tables.FilterTable;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.SearchHelper;

import org.apache.commons.lang3.StringUtils;

public class ExhibitorFilterGroupListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>,SearchHelper.SearchHandler{

	public static final String FILTER_GROUP = "filter_group";
	private static final String SEARCH_FILTER = "search_filter";
	private Context mContext;

	private CursorAdapter mCursorAdapter;
	private FilterGroup mFilterGroup;

	/**
	 * onCreateLoader picks its query from these ids and returns null for any other id.
	 */
	private static final int NORMAL_LOADER_IDENTIFIER = 134;
	private static final int SEARCH_LOADER_IDENTIFIER = 137;

	public static ExhibitorFilterGroupListFragment getInstance(FilterGroup filterGroup, String listId)
	{
		ExhibitorFilterGroupListFragment exhibitorFilterGroupListFragment = new ExhibitorFilterGroupListFragment();

		Bundle bundle = new Bundle();
		// The list id goes under the bare "ARGS" key, next to the serialized filter group.
		bundle.putString("ARGS", listId);
		bundle.putSerializable(FILTER_GROUP, filterGroup);

		exhibitorFilterGroupListFragment.setArguments(bundle);

		return exhibitorFilterGroupListFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFilterGroup = (FilterGroup) getArguments().getSerializable(FILTER_GROUP);
		// The loaders and the tracking need the group's id, so without a group the screen reports
		// a configuration error and closes its activity; finish() does not end this method, which
		// still goes on to disable the options menu.
		if (mFilterGroup == null)
		{
			Toast.makeText(getActivity(), R.string.error_bad_screen_configuration_,Toast.LENGTH_SHORT).show();
			getActivity().finish();
		}
		setHasOptionsMenu(false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the adapter and the loaders; onAttach runs before onActivityCreated, where both
		// are first used.
		mContext = activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Create an empty adapter we will use to display the loaded data.
		mCursorAdapter = new ExhibitorFilterGroupAdapter(mContext, null);
		// The adapter starts with no cursor, and restartLoader then delivers the first one through
		// onLoadFinished.
		setListAdapter(mCursorAdapter);
		getLoaderManager().restartLoader(NORMAL_LOADER_IDENTIFIER, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cl = null;

		if (id == NORMAL_LOADER_IDENTIFIER)
		{
			Uri uri = FilterTable.buildFilterItemCountByFilterGroupId(mFilterGroup.getId());
			cl = new CursorLoader(mContext, uri, UtilCursor.IFilterGroupItemCountQuery.PROJECTION, null, null, "filter_name");
		}
		else if (id == SEARCH_LOADER_IDENTIFIER)
		{
			String filter = args.getString(SEARCH_FILTER);
			// A null or empty search text is replaced by a single space before it goes into the
			// search URI.
			if (StringUtils.isEmpty(filter))
			{
				filter = " ";
			}
			Uri uri = FilterTable.buildFilterItemCountByFilterGroupIdSearch(mFilterGroup.getId(),filter);
			cl = new CursorLoader(mContext, uri, UtilCursor.IFilterGroupItemCountQuery.PROJECTION, null, null, "filter_name");
		}

		return cl;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Swap the new cursor in.
		mCursorAdapter.changeCursor(cursor);
	}

	@Override
	public void onListItemClick(AbsListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// getItem returns the adapter's cursor moved to the tapped row, so the columns are read
		// straight from it.
		Cursor cursor = (Cursor) mCursorAdapter.getItem(position);
		String filterName = cursor.getString(0);
		String filterId = cursor.getString(1);

		Intent exhibitorGridIntent = ExhibitorGridFragmentActivity.createExhibitorGridFragmentIntent(filterName,filterId,getActivity());
		startActivity(exhibitorGridIntent);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// This is called when the last Cursor provided to onLoadFinished()
		// above is about to be closed.  We need to make sure we are no
		// longer using it.
		mCursorAdapter.changeCursor(null);
	}

	private class ExhibitorFilterGroupAdapter extends CursorAdapter {
		public ExhibitorFilterGroupAdapter(Context context, Cursor c) {
			super(context, c, 0 /* flags */);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return getActivity().getLayoutInflater().inflate(R.layout.generic_list_item, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			TextView descTextView = (TextView) view.findViewById(R.id.generic_list_item_description);

			TextView titleTextView = (TextView) view.findViewById(R.id.generic_list_item_text);
			String title = cursor.getString(0);
			titleTextView.setText(title);

			int itemCount = cursor.getInt(2);
			// The count picks the plural form and also fills the format, so a count of 1 selects
			// the singular form and inserts 1.
			descTextView.setText(getResources().getQuantityString(R.plurals.exhibitors, itemCount,itemCount));

			// Rows in this list carry no icon.
			view.findViewById(R.id.generic_list_item_icon).setVisibility(View.GONE);
		}
	}

	@Override
	public void onSearch(String searchText) {
		Bundle bundle = new Bundle();
		bundle.putString(SEARCH_FILTER, searchText);

		// Restarting with the search id replaces any earlier search loader, so a new search text
		// replaces the previous results instead of adding to them.
		getLoaderManager().restartLoader(SEARCH_LOADER_IDENTIFIER, bundle, this);
	}

	@Override
	public void onSearchClose() {
		getLoaderManager().restartLoader(NORMAL_LOADER_IDENTIFIER, null, this);
	}

	@Override
	public String getViewTrackerConstant() {
		return "exhibitor_filter_group";
	}
	
	@Override
	protected void trackFragmentView() {
		// Records a page view under the same constant that getViewTrackerConstant returns, keyed
		// by the filter group id.
		Metric.Builder.create()
		.setMetricType(Metric.METRIC_TYPE_PAGE_VIEW)
		.setIdentifier(getViewTrackerConstant())
		.setTargetId(mFilterGroup.getId())
		.track();
	}
}

/*
 * Shows exhibitors as cards, either those matching one filter or, when no filter is given,
 * whatever list the base class loads. createFragment packs the filter name and id into the
 * arguments. onCreate reads them into mFilterId, and onCreateLoader uses that field to swap in
 * filter-specific queries for the base class's item and search loaders. Each card shows a title, a
 * subtitle and a bookmark badge, and tapping it logs a metric and opens the item's detail screen.
 */
package me.welretor.ui.exhibitor;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.analytics.Metric;
import me.welretor.api.model.v2.Item;
import me.welretor.api.model.v2.ListType;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.db.tables.ItemTable;
import me.welretor.ui.itemlists.BaseItemsListFragment;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang3.StringUtils;

public class ExhibitorGridFragment extends BaseItemsListFragment {

	public static final String FILTER_NAME = "filtername";
	public static final String FILTER_ID = "filterid";
	private Drawable mBookmarkedIcon;

	private String mFilterId;

	public static ExhibitorGridFragment createFragment(String filterName, String filterId) {
		Bundle args = new Bundle();
		args.putString(FILTER_NAME, filterName);
		args.putString(FILTER_ID, filterId);
		// The filter id is stored a second time under the bare "ARGS" key.
		args.putString("ARGS", filterId);

		ExhibitorGridFragment fragment = new ExhibitorGridFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One tinted bookmark drawable is made here and set on every card that newViewImpl
		// creates.
		mBookmarkedIcon = UIUtils.colorImageDrawablesAndMutate(R.drawable.bookmarked, getActivity(), UIUtils.getPrimaryColor(getActivity()));
		Bundle args = getArguments();
		// Both name and id must be non-blank; otherwise mFilterId stays null and every loader
		// falls through to the base class.
		if (args != null && 
				StringUtils.isNotBlank(args.getString(FILTER_NAME)) &&
				StringUtils.isNotBlank(args.getString(FILTER_ID))) {

			setFlockActionBarTitle(args.getString(FILTER_NAME));
			mFilterId = args.getString(FILTER_ID);
			setHasOptionsMenu(true);
		} else {
			setHasOptionsMenu(false);
		}
		// standard navigation mode
		informActionBarModeChange(ActionBar.NAVIGATION_MODE_STANDARD);
		
		setListType(ListType.EXHIBITORS);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {

		// The item and search loaders are replaced by queries limited to the filter only when a
		// filter id exists; any other loader id, or no filter, goes to the base class.
		if (StringUtils.isNotBlank(mFilterId)) {
			if (loaderId == ITEMS_LOADER) {
				Uri itemsUri = ItemTable.buildGetItemByFilterUri(mFilterId);
				return new CursorLoader(getActivity(), itemsUri, UtilCursor.IItemsQuery.PROJECTION, null, null, "name COLLATE LOCALIZED");
			} else if (loaderId == SEARCH_LOADER) {
				String filter = bundle.getString("search_filter");
				// A null or empty search text becomes a single space before it is put in the URI.
				if (StringUtils.isEmpty(filter)) {
					filter = " ";
				}
				Uri itemsUri = ItemTable.buildGetItemByFilterSearchUri(mFilterId,filter);
				return new CursorLoader(getActivity(), itemsUri, UtilCursor.IItemsQuery.PROJECTION, null, null, "name COLLATE LOCALIZED");
			}
		}

		return super.onCreateLoader(loaderId, bundle);
	}

	@Override
	public int getViewIdToInflate() {
		return R.layout.exhibitors_grid;
	}

	@Override
	protected boolean isSectionEnabled() {
		return false;
	}

	@Override
	public View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
		final View view = getActivity().getLayoutInflater().inflate(R.layout.exhibitor_card_item, parent, false);
		view.findViewById(R.id.exhibitor_card_bookmarked_icon).setBackgroundDrawable(mBookmarkedIcon);
		return view;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void getViewImpl(View view, final Context context, final Cursor cursor) {

		TextView exhibitorTitleTextView = (TextView) view.findViewById(R.id.exhibitor_card_title);
		// Column positions follow UtilCursor.IItemsQuery.PROJECTION: 4 gives the title, 24 the
		// subtitle, 1 the item id and 5 the list id.
		exhibitorTitleTextView.setText(cursor.getString(4));

		TextView exhibitorSubtitleTextView = (TextView) view.findViewById(R.id.exhibitor_card_subtitle);
		exhibitorSubtitleTextView.setText(cursor.getString(24));

		final String businessId = cursor.getString(1);
		final String listId = cursor.getString(5);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Item is built only to carry the id and the list id into the click metric.
				Item item = new Item();
				item.setId(businessId);
				item.setListId(listId);
				
				trackItemClick(item);	
				Intent intent = ItemDetailsFragmentActivity.createItemDetailsIntent(businessId, getActivity());
				startActivity(intent);
			}
		});

		final boolean itemIsBookmarked = UserContextCacheImpl.getInstance().isFavorite(cursor.getString(1));
		final View bookmarkedIcon = view.findViewById(R.id.exhibitor_card_bookmarked_icon);
		// Both branches set the visibility because card views are reused for other rows and would
		// otherwise keep the previous row's badge.
		if (itemIsBookmarked) {
			bookmarkedIcon.setVisibility(View.VISIBLE);
		} else {
			bookmarkedIcon.setVisibility(View.GONE);
		}
	}

	private void trackItemClick(Item item) {
		Metric.Builder.create()
		.setMetricType(Metric.METRIC_TYPE_USER_ACTION)
		.setIdentifier("itembutton")
		.addMetadata("listid", item.getListId())
		.addMetadata("itemid", item.getId())
		.addMetadata("listtype", getListType())
		.addMetadata("view", "list")
		.track();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A filtered screen is tracked as an exhibitor filter view keyed by the filter id.
		// Otherwise it is tracked as a list view keyed by the base class's list id and tagged as
		// exhibitor.
		if (!StringUtils.isEmpty(mFilterId)) {
			Metric.Builder.create()
			.setMetricType(Metric.METRIC_TYPE_PAGE_VIEW)
			.setIdentifier("exhibitor_filter")
			.setTargetId(mFilterId)
			.track();
		} else {
			Metric.Builder.create()
			.setMetricType(Metric.METRIC_TYPE_PAGE_VIEW)
			.setIdentifier("list")
			.setTargetId(getListId())
			.addMetadata("type", "exhibitor")
			.track();
		}
	}
}

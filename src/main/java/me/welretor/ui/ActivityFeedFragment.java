/*
 * Shows a scrollable feed of activity groups, either global or scoped to one user, item or
 * hashtag, with pull-to-refresh, infinite scroll and a new-post button. onCreate picks the feed
 * URI and FeedType. triggerDataSync then asks ServerApi for a page bounded by mModifiedBefore, and
 * status updates come back through mReceiver to onReceiveResult. Display runs through two chained
 * cursor loaders: the group loader's result starts the item loader, and only when both are in does
 * the adapter get both cursors and the paging bound move back to the oldest group shown.
 * mModifiedBefore, mHasMore and the sync flags are shared by the scroll listener, refresh and
 * result handling.
 */
package me.welretor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.melnykov.fab.FloatingActionButton;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import de.greenrobot.event.EventBus;

import java.util.Date;

import me.welretor.R;
import me.welretor.action.ApiErrorHandler;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.analytics.Metric;
import me.welretor.api.ServerApi;
import me.welretor.api.model.activityfeed.ActivityFeedGroup;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cache.UserContextCacheListener;
import me.welretor.cache.cursoradaptors.ActivityCursorAdapter;
import me.welretor.cache.service.CResultReceiver;
import me.welretor.cache.service.EventDataNetworkRequestCallBack;
import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.db.tables.ActivityTable;
import me.welretor.db.tables.HashtagTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.UserTable;
import me.welretor.events.PhotoUploadedEvent;
import me.welretor.image.Utils;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.user.profilev2.ProfileV2ActivityFeedFragment;
import me.welretor.ui.util.FabInfiniteScrollListener;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CrashReportUtils;
import me.welretor.views.activityfeed.ActivityInfoClickListener;
import me.welretor.views.activityfeed.ActivityItemCursorDataChangedEvent;

import org.apache.commons.lang3.StringUtils;

public class ActivityFeedFragment extends BaseListFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, CResultReceiver.Receiver, UserContextCacheListener {
	/**
	 * Loader ids: GLOBAL_LOADER_ID (0) loads activity groups and FEED_ITEMS_LOADER (1) loads the
	 * activities inside them. onCreateLoader and onLoadFinished switch on these values.
	 */
	private static final int FEED_ITEMS_LOADER = 1;
	/**
	 * Chosen from the loader URI in onCreate. It selects the server call in triggerDataSync, the
	 * loader URI in createActivitiesLoader and the "type" sent by trackFragmentView.
	 */
	protected static enum FeedType {
		DEFAULT, USER, ITEM, HASHTAG
	}
	public static final int GLOBAL_LOADER_ID = 0;
	protected Context mContext;
	private ActivityCursorAdapter mAdapter;
	private View mFooterView;
	/**
	 * Set true by the infinite-scroll callback and false once the item loader delivers. Read here
	 * only through isSyncing().
	 */
	private boolean mIsSyncing = false;
	/**
	 * Cleared when the server reports an empty list or page end, and set again by doRefresh.
	 */
	private boolean mHasMore = true;
	/**
	 * Sticky: set only by a NO_NETWORK error and cleared only by a STATUS_RUNNING result, so the
	 * network error frame stays shown across later FINISHED results.
	 */
	private boolean isNetworkSyncError = false;

	/**
	 * Holds the group cursor between the two loader callbacks, so the item result can be paired
	 * with the groups it belongs to.
	 */
	private Cursor mGroupFeedCursor;
	
	protected Uri mLoaderUri;

	protected FeedType mFeedType = FeedType.DEFAULT;
	private SwipeRefreshLayout mPullToRefreshLayout;
	private CResultReceiver mReceiver;

	private FloatingActionButton mFloatingActionButton;
	private int mPreviousOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
	/**
	 * Paging bound passed to every ServerApi call. Null asks for the newest page; otherwise it is
	 * the updated time of the oldest group loaded so far.
	 */
	private Date mModifiedBefore;

	public static final String SHOULD_REFRESH_KEY = "shouldRefresh";
	public static final int REFRESH_RESULT_CODE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller's orientation is saved before it is locked to sensor portrait, and onDestroy
		// restores it.
		mPreviousOrientation = getActivity().getRequestedOrientation();
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		mReceiver = new CResultReceiver(new Handler());
		mReceiver.setReceiver(this);
		mContext = getActivity();
		setHasOptionsMenu(true);
		informActionBarModeChange(ActionBar.NAVIGATION_MODE_STANDARD);
		// URI precedence: the hosting intent's data, then a non-blank "ARGS" argument parsed as a
		// URI, then the global ActivityGroupTable.CONTENT_URI. For example, no intent data and no
		// arguments gives the global feed.
		mLoaderUri=getActivity().getIntent().getData();
		if (mLoaderUri==null && getArguments() != null && StringUtils.isNotBlank(getArguments().getString("ARGS"))) {
			mLoaderUri=Uri.parse(getArguments().getString("ARGS"));
		}else if (mLoaderUri==null){
			mLoaderUri=ActivityGroupTable.CONTENT_URI;
		}
		// The first matching check wins. A URI matching none leaves mFeedType as DEFAULT, which is
		// treated as the global feed.
		if(UserTable.isUserUri(mLoaderUri)){
			mFeedType = FeedType.USER;
		}else if(ItemTable.isItemUri(mLoaderUri)){
			mFeedType = FeedType.ITEM;
		}else if(HashtagTable.isHashtagUri(mLoaderUri)){
			mFeedType = FeedType.HASHTAG;
		}
		// Needed for onEvent(PhotoUploadedEvent) to be called. onDestroy unregisters it.
		EventBus.getDefault().register(this);
	}

	protected String getActionBarTitle() {
		return getString(R.string.activity_feed);
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		Context context = getActivity();
		setFlockActionBarTitle(getActionBarTitle());
		mPullToRefreshLayout = (SwipeRefreshLayout) v
				.findViewById(R.id.pull_to_refresh_layout);
		mPullToRefreshLayout.setColorSchemeColors(UIUtils.getPrimaryColor(mContext));
		mPullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				doRefresh();
			}
		});
		setupFloatingActionButton(v, context);
		return v;
	}

	@Override
	public int getViewIdToInflate()  {
		return R.layout.pull_to_refresh_list_view;
	}

	/**
	 * Profile subclasses reuse this feed but hide the floating button in
	 * setupFloatingActionButton.
	 */
	private boolean isNotProfileFragment() {
		return !(this instanceof ProfileFragment) && !(this instanceof ProfileV2ActivityFeedFragment);
	}

	private void setupFloatingActionButton(View v, Context context) {
		mFloatingActionButton = (FloatingActionButton) v.findViewById(R.id.button_floating_action);
		if(isNotProfileFragment()) {
			mFloatingActionButton.setColorNormal(UIUtils.getPrimaryColor(context));
			mFloatingActionButton.setColorPressed(UIUtils.getDarkerPrimaryColor(context, 0.9f));
			mFloatingActionButton.setColorRipple(UIUtils.getAccentColor(context));
			mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					handleNewPostClick();
				}
			});
		}
		else {
			mFloatingActionButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The loading footer is added before setAdapter, which older ListView versions require.
		// Its visibility is toggled by triggerDataSync and hideLoadingView.
		mFooterView = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.loading_more, null, false);
		ListView listView = (ListView) getAbsListView();
		ColorDrawable transparentDrawable = new ColorDrawable(
				getResources().getColor(android.R.color.transparent));
		listView.addFooterView(mFooterView);
		listView.setDivider(transparentDrawable);
		// The animation adapter only wraps mAdapter. All cursor swaps and notifications below
		// still go to mAdapter.
		mAdapter = createAdapter();
		SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(mAdapter);
		swingBottomInAnimationAdapter.setAbsListView(listView);
		listView.setAdapter(swingBottomInAnimationAdapter);
		listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		listView.setBackgroundColor(getResources().getColor(R.color.card_holder_background_color));
		listView.setClipToPadding(false);
		int padding = getResources().getDimensionPixelSize(R.dimen.feed_list_padding);
		listView.setPadding(padding, padding, padding, padding);
		listView.setDividerHeight(padding);

		// Scoped feeds show the list at once. The global feed stays hidden until the item loader
		// completes and onLoadFinished calls setListShown(true).
		if (mFeedType == FeedType.USER || mFeedType == FeedType.ITEM || mFeedType == FeedType.HASHTAG) {
			setListShown(true);
		} else {
			setListShown(false);
		}
		// mModifiedBefore is still null here, so the first request fetches the newest page.
		triggerDataSync();

		// no item selection color
		listView.setSelector(android.R.color.transparent);
		// Before any page has loaded, mModifiedBefore is null, so onLoadMore only marks syncing
		// and starts no request. Later calls fetch the page older than the last loaded group.
		mFloatingActionButton.attachToListView(getAbsListView(), new FabInfiniteScrollListener(10) {
			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				ActivityFeedFragment.this.setIsSyncing(true);
				if(mModifiedBefore != null) {
					triggerDataSync();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarting on every resume rebuilds the group loader, which in turn restarts the item
		// loader in onLoadFinished.
		getLoaderManager().restartLoader(GLOBAL_LOADER_ID, null, this);
		UserContextCacheImpl.getInstance().addListener(this);
	}
	
	@Override
	public String getViewTrackerConstant() {
		return "activities";
	}
	
	@Override
	protected void trackFragmentView() {
		Metric.Builder metricBuilder = Metric.Builder.create()
				.setMetricType(Metric.METRIC_TYPE_PAGE_VIEW)
				.setIdentifier(getViewTrackerConstant());
		// Defaults to "global" with no target. A USER feed also reports this, because only ITEM
		// and HASHTAG change it.
		String type = "global", targetId = null;
		if(mFeedType == FeedType.ITEM) {
			type = "item";
			targetId = mLoaderUri.getLastPathSegment();
		}
		else if(mFeedType == FeedType.HASHTAG) {
			type = "hashtagfeed";
			metricBuilder.addMetadata("hashtag", mLoaderUri.getLastPathSegment());
			targetId = mLoaderUri.getLastPathSegment();
		}
		metricBuilder.addMetadata("type", type);
		metricBuilder.setTargetId(targetId).track();
	}

	@Override
	public void onPause() {
		super.onPause();
		UserContextCacheImpl.getInstance().removeListener(this);
	}

	private void handleNewPostClick() {
		Metric.Builder.create()
				.setMetricType(Metric.METRIC_TYPE_USER_ACTION)
				.setIdentifier("newpostbutton")
				.addMetadata("view", "activities")
				.track();
		Intent intent;
		// For an item feed the composer is opened with the item's id. The request code comes back
		// to onActivityResult.
		if(mFeedType == FeedType.ITEM) {
			String itemId = mLoaderUri.getLastPathSegment();
			intent = UpdateFragmentActivity.createIntent(getActivity(), itemId);
		}
		else {
			intent = new Intent(getActivity(), UpdateFragmentActivity.class);
		}
		startActivityForResult(intent, REFRESH_RESULT_CODE);
	}

	/**
	 * Clearing mModifiedBefore before triggerDataSync makes the request fetch the newest page
	 * rather than an older one. mHasMore is re-enabled because paging starts over.
	 */
	protected void doRefresh() {
		mModifiedBefore = null;
		triggerDataSync();
		setHasMore(true);
		mPullToRefreshLayout.setRefreshing(true);
		Metric.Builder.create()
				.setMetricType(Metric.METRIC_TYPE_USER_ACTION)
				.setIdentifier("refreshbutton")
				.addMetadata("view", "activities")
				.track();
	}

	/**
	 * Called from onReceiveResult for any status other than STATUS_RUNNING.
	 */
	protected void endRefresh() {
		mPullToRefreshLayout.setRefreshing(false);
		hideLoadingView();
	}

	protected ActivityCursorAdapter createAdapter() {
		return new ActivityCursorAdapter(mContext);
	}

	/**
	 * Shows the footer, then issues exactly one ServerApi request chosen by mFeedType. Scoped
	 * feeds pass the URI's last path segment as the user id, item id or hashtag.
	 */
	protected void triggerDataSync() {
		mFooterView.setVisibility(View.VISIBLE);
		if (mFeedType == FeedType.USER) {
			String userId = mLoaderUri.getLastPathSegment();
			ServerApi.getActivityFeedForUser(mModifiedBefore, userId,
					mReceiver);
		} else if (mFeedType == FeedType.ITEM) {
			String itemId = mLoaderUri.getLastPathSegment();
			ServerApi.getActivityFeedForItem(mModifiedBefore, itemId, mReceiver);
		} else if (mFeedType == FeedType.HASHTAG) {
			String hashTag = mLoaderUri.getLastPathSegment();
			ServerApi.getActivityFeedForHashTag(mModifiedBefore, hashTag, mReceiver);
		} else {
			ServerApi.getActivityFeedGroups(mModifiedBefore, mReceiver);
		}
	}
	
	/**
	 * mLoadingView and mEmptyView come from the base list fragment. Any exception while toggling
	 * them is reported rather than thrown.
	 */
	public void updateCustomEmptyView(boolean shouldShowLoadingContainer) {
		try {
			if (shouldShowLoadingContainer) {
				mLoadingView.setVisibility(View.VISIBLE);
				mEmptyView.setVisibility(View.GONE);
			} else {
				mLoadingView.setVisibility(View.GONE);
				mEmptyView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			CrashReportUtils.reportException(e);
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Any id other than the two constants yields no loader.
		return id == GLOBAL_LOADER_ID ? createActivitiesLoader() :
				id == FEED_ITEMS_LOADER ? new CursorLoader(getActivity(), ActivityTable.CONTENT_URI, UtilCursor.IActivityQuery.PROJECTION,null,null, "created DESC") :
						null;
	}

	/**
	 * Scoped feeds query groups by the last URI segment, so a URI ending in "42" loads groups for
	 * grouping id "42". Groups are sorted newest-updated first, which updateModifiedBefore relies
	 * on.
	 */
	public Loader<Cursor> createActivitiesLoader() {
		Uri uri;
		if(mFeedType == FeedType.ITEM || mFeedType == FeedType.USER || mFeedType == FeedType.HASHTAG) {
			uri = ActivityGroupTable.buildActivitiesByActivityGroupingIdUri(mLoaderUri.getLastPathSegment());
		}
		else {
			uri = ActivityGroupTable.CONTENT_URI;
		}
		return new CursorLoader(getActivity(), uri, UtilCursor.IActivityGroupsQuery.PROJECTION , null,
				null, "updated DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Two-step load: a new group cursor is shown at once and triggers a fresh item query, so
		// the item cursor always matches the current groups.
		if(loader.getId() == GLOBAL_LOADER_ID) {
			mGroupFeedCursor = data;
			getLoaderManager().restartLoader(FEED_ITEMS_LOADER, null, this);
			mAdapter.swapCursor(mGroupFeedCursor);
		} else if (loader.getId() == FEED_ITEMS_LOADER) {
			// Skips item results that arrive after the stored group cursor has been closed.
			if(!mGroupFeedCursor.isClosed()) {
				mAdapter.setItemCursor(data);
				// The event carries the bound from before this page, because updateModifiedBefore
				// runs after it.
				EventBus.getDefault().post(new ActivityItemCursorDataChangedEvent(mModifiedBefore));
				updateModifiedBefore(mGroupFeedCursor);
				mAdapter.swapCursor(mGroupFeedCursor);
				mAdapter.notifyDataSetChanged();
				setIsSyncing(false);
				setListShown(true);
			}
		}
	}

	/**
	 * Groups are sorted by updated descending, so the last row is the oldest group. Its timestamp
	 * becomes the bound for the next page. An empty cursor fails moveToLast and leaves the bound
	 * unchanged.
	 */
	private void updateModifiedBefore(Cursor activityGroupCursor) {
		if(activityGroupCursor.moveToLast()) {
			int columnIndex = activityGroupCursor.getColumnIndex("updated");
			Date updatedAt = new Date(activityGroupCursor.getLong(columnIndex));
			if(mModifiedBefore == null || mModifiedBefore.compareTo(updatedAt) > 0) {
				mModifiedBefore = updatedAt;
			}
			mModifiedBefore = updatedAt;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Only a group loader reset clears the adapter. Both cursors are detached so no closed
		// cursor stays in use.
		if(loader.getId() == GLOBAL_LOADER_ID) {
			mAdapter.setItemCursor(null);
			mGroupFeedCursor = null;
			mAdapter.swapCursor(null);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onListItemClick(AbsListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Cursor cursor = mAdapter.getCursor();
		// The footer row's position equals the cursor count, so this check keeps footer clicks
		// from reading the cursor.
		if(cursor != null && position < cursor.getCount()) {
			ActivityInfoClickListener activityInfoView = (ActivityInfoClickListener) v.findViewById(R.id.activity_list_item_info);
			if(activityInfoView != null) {
				cursor.moveToPosition(position);
				// Builds the clicked group from the group cursor row, then fills its activities
				// from the shared item cursor.
				ActivityFeedGroup activityGroup = new ActivityFeedGroup(cursor, Utils.createGsonParser());
				activityGroup.initFeedItemList(mAdapter.getItemCursor(), Utils.createGsonParser());
                activityInfoView.onActivityItemClicked(activityGroup);
			}
		}
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// True only for STATUS_RUNNING. Every other status ends the refresh below.
		boolean shouldShowLoadingContainer = false;
		BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
		if (activity != null) {
			// Only the error code NO_NETWORK counts as a network failure.
			switch (resultCode) {
			case EventDataNetworkRequestCallBack.STATUS_RUNNING:
				shouldShowLoadingContainer = true;
				isNetworkSyncError = false;
				activity.hideNetworkErrorFrame();
				break;
			case EventDataNetworkRequestCallBack.STATUS_ERROR:
				// A missing code reads as 0, which is reported as a generic error rather than a
				// network failure.
				int errorCode = resultData.getInt("ERROR_CODE", 0);
				if (errorCode == ResponseException.NO_NETWORK) {
					isNetworkSyncError = true;
				}
				ApiErrorHandler apiErrorHandler = new ApiErrorHandler(activity);
				ResponseException e = new ResponseException(resultData.getString(Intent.EXTRA_TEXT), errorCode);
				apiErrorHandler.onError(e);
				break;
			case EventDataNetworkRequestCallBack.STATUS_FINISHED:
				// Either signal ends paging: the mere presence of EMPTY_LIST, whatever its value,
				// or PAGE_END set to true.
				if(resultData.containsKey("EMPTY_LIST") || resultData.getBoolean("PAGE_END")) {
					setHasMore(false);
					hideLoadingView();
				}
				break;
			}

			if (isNetworkSyncError) {
				activity.showNetworkErrorFrame();
			} else {
				activity.hideNetworkErrorFrame();
			}
			activity.updateRefreshStatus(shouldShowLoadingContainer);
			updateCustomEmptyView(shouldShowLoadingContainer);
			if (!shouldShowLoadingContainer) {
				endRefresh();
			}
		}
	}

	private void hideLoadingView() {
		mFooterView.setVisibility(View.GONE);
	}

	@Override
	public void userContextCacheUpdated() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Restores the orientation saved in onCreate.
		this.getActivity().setRequestedOrientation(mPreviousOrientation);
		EventBus.getDefault().unregister(this);
		// The adapter is also unregistered here, in case it registered itself with the default
		// bus.
		EventBus.getDefault().unregister(mAdapter);
		UserContextCacheImpl.getInstance().removeListener(this);
		mReceiver.clearReceiver();
	}

    public boolean isSyncing() {
        return mIsSyncing;
    }

    public void setIsSyncing(boolean isSyncing) {
        mIsSyncing = isSyncing;
    }

    public boolean hasMore() {
        return mHasMore;
    }

    public void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refreshes only when the composer returns RESULT_OK with shouldRefresh true. The list is
		// scrolled to the top first so the new page is visible.
		if (requestCode == REFRESH_RESULT_CODE
				&& resultCode == Activity.RESULT_OK) {
			if (data.getBooleanExtra(SHOULD_REFRESH_KEY, false)) {
				getAbsListView().setSelection(0);
				doRefresh();
			}
		}
	}

	/**
	 * Called by the default EventBus after registration in onCreate. Any uploaded photo triggers a
	 * full refresh from the newest page.
	 */
	public void onEvent(PhotoUploadedEvent photoUploadedEvent) {
		doRefresh();
	}
}

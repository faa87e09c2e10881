/*
 * Shows one activity group in expanded form. The group arrives serialized in the arguments
 * together with a layout resource id, and it is rendered at once from that data. A loader then
 * re-reads the group's activities from ActivityTable, newest first, and re-renders the view. Any
 * user context cache update while the fragment is resumed restarts that loader.
 */
package me.welretor.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.welretor.R;
import me.welretor.api.model.activityfeed.ActivityFeedGroup;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cache.UserContextCacheListener;
import me.welretor.db.tables.ActivityTable;
import me.welretor.image.Utils;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.views.activityfeed.ActivityInfoView;

public class ActivityInfoExpandedFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, UserContextCacheListener{

    public static final String ACTIVITY_GROUP = "activity_group";
    public static final String LAYOUT_RESOURCE_ID = "layout_resource_id";
    private ActivityFeedGroup mActivityGroup;
    private ActivityInfoView mInfoView;

    /**
     * Both arguments are required, because onCreateView reads them without checking for null.
     */
    public static ActivityInfoExpandedFragment createFragment(ActivityFeedGroup activityGroup, int layoutResId) {
        ActivityInfoExpandedFragment fragment = new ActivityInfoExpandedFragment();
        Bundle args = new Bundle();
        args.putSerializable(ACTIVITY_GROUP, activityGroup);
        args.putInt(LAYOUT_RESOURCE_ID, layoutResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivityGroup = (ActivityFeedGroup) getArguments().getSerializable(ACTIVITY_GROUP);
        getLoaderManager().restartLoader(0, null, this);
        // Uses the first activity's source for the title, so the group must contain at least one
        // activity.
        setFlockActionBarTitle(mActivityGroup.getActivities().get(0).getSource().createUserViewName());
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.activity_info_expanded, container, false);
        int resourceId = getArguments().getInt(LAYOUT_RESOURCE_ID);
        // Inflating with attach set to true returns root, so findViewById searches everything
        // inside it.
        mInfoView = (ActivityInfoView) inflater.inflate(resourceId, root, true).findViewById(R.id.activity_list_item_info);
        // The first render uses the serialized data, so content appears before the loader
        // finishes.
        mInfoView.setInfo(mActivityGroup, true);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        UserContextCacheImpl.getInstance().addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UserContextCacheImpl.getInstance().removeListener(this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), ActivityTable.buildbyActivityGroupId(mActivityGroup.getActivityGroupId()), UtilCursor.IActivityQuery.PROJECTION, null, null, "created DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // An empty cursor leaves the serialized activities on screen instead of clearing them.
        if(data.moveToFirst()) {
            mActivityGroup.initFeedItemList(data, Utils.createGsonParser());
            mInfoView.setInfo(mActivityGroup);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void userContextCacheUpdated() {
        // Reloads and re-renders whenever the cache reports a change, so displayed user details
        // stay current.
        getLoaderManager().restartLoader(0, null, this);
    }
}

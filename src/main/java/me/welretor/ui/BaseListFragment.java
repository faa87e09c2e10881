package me.welretor.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.analytics.Metric;

import org.apache.commons.lang3.StringUtils;

/**
 * This class provides a way of instantiating a list view without having to worry about an
 * exception being thrown when you attempt to use it if the setListShown method gets called
 * beforehand.
 *
 */
public class BaseListFragment extends BaseFragment {
    public static final String ARGS = "ARGS";

    public static final String MAIN_FRAGMENT_TAG = "main";
    private ListAdapter mAdapter;

    private AbsListView mList;
    protected View mLoadingView;
    protected TextView mEmptyView;
    private boolean mListShown;
    private AdapterView.OnItemClickListener mOnClickListener;

    /**
     * This method will be called when an item in the list is selected. Override this method
     * to implement your own list item selection logic.
     *
     * @param l The ListView where the click happened
     * @param v The view that was clicked within the ListView
     * @param position The position of the view in the list
     * @param id The row id of the item that was clicked
     */
    public void onListItemClick(AbsListView l, View v, int position, long id) {
    }

    /**
     * The listener is created once per fragment instance and forwards every grid or list click to
     * onListItemClick.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // cache on click listener to remove some overhead.
        mOnClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
                onListItemClick((AbsListView) parent, v, position, id);
            }
        };
    }

    /**
     * Any layout returned by getViewIdToInflate must contain base_list_list, because the click
     * listener is set on it unconditionally. The empty text and progress views may be absent,
     * since every use checks them for null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(getViewIdToInflate(), container, false);
        mList = (AbsListView) view.findViewById(R.id.base_list_list);
        mEmptyView = (TextView) view.findViewById(R.id.base_list_empty_text);
        mLoadingView = view.findViewById(R.id.base_list_progress);

        //cache the object and remove the click listener when view is
        //destroyed to clean up api's and linting.
        mList.setOnItemClickListener(mOnClickListener);
        // An adapter set before this view existed, or kept from a destroyed view, goes on the new
        // list, which is then shown.
        if (mAdapter != null) {
            ListAdapter adapter = mAdapter;
            mAdapter = null;
            setListAdapter(adapter);
        }
        return view;
    }

    public int getViewIdToInflate() {
        return R.layout.exception_eating_list_view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The next three methods need a live view. mList is null before onCreateView and after
     * onDestroyView.
     */
    public void setSelection(int position) {
        mList.setSelection(position);
    }

    public int getSelectedItemPosition() {
        return mList.getSelectedItemPosition();
    }

    public long getSelectedItemId() {
        return mList.getSelectedItemId();
    }

    public AbsListView getAbsListView() {
        return mList;
    }

    public void setListShownNoAnimation(boolean shown) {
        setListShown(shown);
    }

    public ListAdapter getListAdapter() {
        return mAdapter;
    }

    /**
     * The list is shown automatically only when the first adapter arrives while it is hidden.
     * Replacing an existing adapter leaves the visibility alone.
     */
    public void setListAdapter(ListAdapter adapter) {
        final boolean hadAdapter = mAdapter != null;
        mAdapter = adapter;
        if (mList != null) {
            mList.setAdapter(adapter);
            if (!mListShown && !hadAdapter) {
                // The list was hidden, and previously didn't have an
                // adapter.  It is now time to show it.
                setListShown(true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Dropping the view references keeps a destroyed view from being retained. The reset flag
        // lets the next first adapter show the list again. The cached click listener stays for the
        // next view.
        mList.setOnItemClickListener(null);
        mList = null;
        mListShown = false;
        super.onDestroyView();
    }

    public void setEmptyText(CharSequence text) {
        if (null != mEmptyView) {
            this.mEmptyView.setText(text);
        }
    }

    /**
     * Hiding the list shows both the empty text and the loading view. Callers choose between them
     * by setting the empty text.
     */
    public void setListShown(boolean shown) {

        if (null != mList) {
            this.mList.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
        if (null != mEmptyView) {
            this.mEmptyView.setVisibility(shown ? View.GONE : View.VISIBLE);
        }
        if (null != mLoadingView) {
            this.mLoadingView.setVisibility(shown ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Returns null when the search box is absent or empty, so callers send no metric.
     */
    @Nullable
    protected Metric.Builder buildListSearchMetric(@Nullable Cursor cursor, @Nullable SearchView searchView, @NonNull String metricAction) {
        if (searchView != null && StringUtils.isNotEmpty(searchView.getQuery())) {
            return buildListSearchMetric(cursor, searchView.getQuery().toString(), metricAction);
        }
        return null;
    }

    @Nullable
    protected Metric.Builder buildListSearchMetric(@Nullable Cursor cursor, @Nullable String searchString, @NonNull String metricAction) {
        // An empty search gives null. A null cursor counts as 0 rows, and a search for "abc" over
        // a 4-row cursor records numrows 4.
        if (!TextUtils.isEmpty(searchString)) {
            int rowCount = 0;
            if (cursor != null) {
                rowCount = cursor.getCount();
            }
            return Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                    .setIdentifier(metricAction)
                    .addMetadata("view", getViewTrackerConstant())
                    .addMetadata("text", searchString)
                    .addMetadata("numrows",rowCount);
        }
        return null;
    }
}

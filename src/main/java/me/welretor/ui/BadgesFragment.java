/*
 * Shows a user's badges in a grid: badges the server returns for the user are marked acquired, and
 * every other row of the local badges table is appended as locked. onCreateView starts the server
 * request. Its result is stored in fetched and restarts a cursor loader. onLoadFinished then
 * merges that list with the cursor and builds a new adapter. Tapping a badge opens
 * BadgeFragmentActivity with it.
 */
package me.welretor.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.Badge;
import me.welretor.api.network.NetworkRequestProgressDialogCallback;
import me.welretor.api.services.ResponseException;
import me.welretor.db.tables.BadgesTable;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.phone.BadgeFragmentActivity;
import me.welretor.views.BadgesAdapter;

public class BadgesFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Argument keys. createFragment fills USER_ID and SHOW_LOCKED, and onCreateView reads TITLE
     * for the action bar title.
     */
    public final static String USER_ID = "USER_ID";
    public final static String SHOW_LOCKED = "SHOW_LOCKED";
    public final static String TITLE="TITLE";
    public final static String SELECTED_MENU_ITEM ="SELECTED_MENU_ITEM";

    /**
     * Null until onCreate reads the arguments; if it is still null when the view is made, the id
     * StateManager returns is used instead.
     */
    private String mUserId = null;
    private FragmentActivity mContext;
    private GridView badgesGridView;
    private BadgesAdapter badgesGridViewAdapter;
    private List<Badge> allBadges;
    /**
     * The server's list as last received. Each onLoadFinished copies it, so merging never adds
     * locked badges to it.
     */
    private List<Badge> fetched;
    private View mEmptyView;
    private View mLoadingView;

    public static BadgesFragment createFragment(String userId, boolean showLocked) {
        Bundle args = new Bundle();
        args.putString(USER_ID, userId);
        args.putBoolean(SHOW_LOCKED, showLocked);
        BadgesFragment fragment = new BadgesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        // Needs arguments to have been set, as createFragment does, since getArguments() is null
        // otherwise.
        this.mUserId = getArguments().getString(USER_ID);
        mContext = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.setFlockActionBarTitle(getArguments().getString(TITLE));
        ViewGroup root = (ViewGroup)inflater.inflate(R.layout.badges, container, false);

        this.badgesGridView = (GridView) root.findViewById(R.id.badges_gridview);
        badgesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Badge sticker = (Badge) badgesGridViewAdapter.getItem(position);
                performBadgeSelection(sticker);
            }
        });

        if (mUserId == null) {
            mUserId = StateManager.getUserId(mContext);
        }

        mEmptyView = root.findViewById(R.id.empty_badges_view);
        mLoadingView = root.findViewById(R.id.loading_progressBar);
        // The loading indicator shows until the request or the local load ends, and the empty view
        // stays hidden meanwhile.
        mEmptyView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);

        // The request runs asynchronously, so the grid is still empty here and shows the loading
        // view set next.
        performGetBadges(mUserId);
        // Start out with a progress indicator.
        badgesGridView.setEmptyView(mLoadingView);
        return root;
    }

    protected void initGridViews() {
        this.badgesGridViewAdapter = new BadgesAdapter(mContext, allBadges);
        this.badgesGridView.setAdapter(this.badgesGridViewAdapter);
    }

    protected void performGetBadges(String userId) {
        ServerApi.getStickers(userId, new NetworkRequestProgressDialogCallback<List<Badge>>(mContext, R.string.get_badges) {

            @Override public void onResult(ApiResponse<List<Badge>> response) {
                // The reply can arrive after the fragment is detached, when its loader manager and
                // views must not be touched, so the result is then dropped.
                if(isAdded()){
                    fetched = response.getValue();
                    // restartLoader rather than initLoader, so each new server result triggers a
                    // fresh query and merge even if a loader already exists.
                    getLoaderManager().restartLoader(1801, null, BadgesFragment.this);
                }
            }

            @Override public void onError(ResponseException e) {
                if(isAdded()){
                    // With no adapter set, the grid shows the empty view in place of the spinner.
                    mEmptyView.setVisibility(View.VISIBLE);
                    mLoadingView.setVisibility(View.GONE);
                    badgesGridView.setEmptyView(mEmptyView);
                }
            }
        });
    }

    protected void performBadgeSelection(Badge sticker) {
        Intent intent = new Intent(mContext, BadgeFragmentActivity.class);
        Bundle bundle = new Bundle();
        // The extra's key is the text of R.string.badges, so the receiving activity must read it
        // with the same resource.
        bundle.putSerializable(getResources().getString(R.string.badges), sticker);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public String getViewTrackerConstant() {
        return "badges";
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), BadgesTable.CONTENT_URI, UtilCursor.IBadgesQuery.PROJECTION, null, null,
            null);
    }

    /**
     * Merges the local table into a copy of the fetched list, so each new cursor merges afresh.
     * For example, 3 fetched badges and 10 table rows containing those 3 give 3 acquired badges
     * followed by 7 locked ones, 10 in all.
     */
    @Override public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if(isAdded()) {
            allBadges = new ArrayList<>(fetched);
            if (data!=null) {
                List<Badge> badges = new ArrayList<>();
                while (data.moveToNext()) {
                    badges.add(new Badge(data));
                }
                // removeAll relies on Badge.equals, so a table row matching a fetched badge is
                // dropped and the server's object is kept, and each badge appears once.
                badges.removeAll(allBadges);
                for (Badge badge : badges) {
                    badge.isAcquired = false;
                }
                // These are the same objects held in fetched, so the acquired flag also stays set
                // on them.
                for (Badge badge : allBadges) {
                    badge.isAcquired = true;
                }
                allBadges.addAll(badges);
            }
            // From here the empty view shows only if the merged list is empty.
            mEmptyView.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
            badgesGridView.setEmptyView(mEmptyView);
            initGridViews();
        }
    }

    /**
     * Nothing to release, as the adapter is built from the Badge list, not from the cursor.
     */
    @Override public void onLoaderReset(Loader<Cursor> loader) {

    }
}

/*
 * Shows a user list whose source depends on the intent URI. A user-list URI is loaded directly,
 * and a search URI loads search results. Any other URI shows an action-bar drop-down of user
 * groups and reloads the user list for the chosen group. Two loaders share this fragment as
 * callback: the group loader fills the navigation adapter, and the user-list loader fills the list
 * adapter. Choosing a group starts a server sync and stores its filter bundle, which onResume
 * reuses. Cloud-config flags read in onCreate decide what "All" loads and whether "Your Matches"
 * is offered.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.analytics.Metric;
import me.welretor.api.ServerApi;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.db.tables.GroupTable;
import me.welretor.db.tables.UserTable;
import me.welretor.image.Utils;
import me.welretor.ui.BaseUserListFragment;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.views.AdapterConfig;
import me.welretor.views.MainNavigationCursorAdapter;
import me.welretor.views.UserGroupsNavigationCursor;

import org.apache.commons.lang3.StringUtils;

public class CUsersListFragment extends BaseUserListFragment implements UtilCursor.IGroupsQuery,ActionBar.OnNavigationListener {

	private static final int USER_GROUPS_LOADER = 204;

	private static final int USER_LIST_LOADER_ID = 205;
	private MainNavigationCursorAdapter mMainNavigationCursorAdapter;
	private ActionBar mActionBar;

	private Context mContext;
	/**
	 * Last group filter chosen in the drop-down. It starts as an empty bundle, so the first
	 * restart from onResume takes the no-arguments "All" branch of createCursorLoader.
	 */
	private Bundle mFilterDataBundle = new Bundle();
	/**
	 * Both flags are overwritten from cloud config in onCreate; these defaults only hold before
	 * that.
	 */
	private boolean isEnableSearchAllUsers=true;
	private boolean isYourMatches=false;
	private boolean isTextViewEnterTextTracked=false;

	public static CUsersListFragment createFragment() {
		return new CUsersListFragment();
	}
	
	public static boolean isEnableSearchAllUsers(Context context){
		return CloudConfigFileManager.isSettingEnabled(context, CloudConfigSetting.ENABLE_SEARCH_ALL_USERS, false);
	}
	
	public static boolean isEnableUserMatches(Context context){
        return CloudConfigFileManager.isSettingEnabled(context,  CloudConfigSetting.ENABLE_PEOPLE_MATCHING, false);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = getActivity();
		// Set before super.onCreate so the fields already hold the config values while the base
		// class runs its own setup.
		isEnableSearchAllUsers =isEnableSearchAllUsers(mContext);
		isYourMatches=isEnableUserMatches(mContext);
		super.onCreate(savedInstanceState);
		
		// custom adapter.
		if (getAbstractAdapter() instanceof AdapterConfig) {
			((AdapterConfig) getAbstractAdapter()).setIsUser(true);
		}

		// Three modes: a user-list URI loads at once with a fixed title, a search URI gets no
		// drop-down, and every other URI gets the group drop-down.
		if (isUserList()) {
			restartListLoader(null);
			setFlockActionBarTitle(getString(R.string.users));
		} else {
			if (!isSearch()) {

				informActionBarModeChange(ActionBar.NAVIGATION_MODE_LIST);
				startUserGroupLoader();

				// Group rows keep the group id in column 1 and the name in column 2, which
				// getCursorColumnToDisplayAsTitle also uses as the label.
				mMainNavigationCursorAdapter = new MainNavigationCursorAdapter(mContext,null,0,false) {

					@Override
					public boolean onNavigationItemSelected(int itemPosition,long itemId) {
						Bundle bundle = new Bundle();
						Cursor cursor = (Cursor) getItem(itemPosition);
						String groupId = cursor.getString(1);
						String groupName = cursor.getString(2);

						//if "All" selected
						if(groupName.equalsIgnoreCase(Utils.getLocalizeString(CUsersListFragment.this.mContext,"All"))){
							triggerDataSync();
							bundle.putLong("id", 1);
						}else if(groupName.equalsIgnoreCase(Utils.getLocalizeString(CUsersListFragment.this.mContext,"Your Matches"))){
							triggerGetYourMatches();
							bundle.putLong("id", 0);
						}else{
							triggerGroupDataSync(groupId);
							// Same column 1 as groupId, read as a long for the loader's "id"
							// argument.
							bundle.putLong("id", cursor.getLong(1));
						}
						mFilterDataBundle=bundle;
						restartListLoader(bundle);
						return true;
					}

                    @Override
                    public int getViewTypeCount() {
                        return 1;
                    }

					@Override
					public int getCursorColumnToDisplayAsTitle() {
						return 2;
					}
                };
            }
        }
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		mActionBar = getFlockActionBar();
		// The navigation adapter is only built in the group-drop-down mode, so in user-list or
		// search mode null is passed here. The fragment itself, not the adapter, is registered as
		// the selection listener.
		mActionBar.setListNavigationCallbacks(mMainNavigationCursorAdapter, CUsersListFragment.this);
		return view;
	}

	protected void startUserGroupLoader() {
		getLoaderManager().initLoader(USER_GROUPS_LOADER, null, this);
	}

	@Override
	protected boolean isSearch() {
		Uri uri = getIntent().getData();
		// A missing URI counts as not a search.
		return uri==null?false:UserTable.isUserSearch(uri);
	}
	
	protected void restartListLoader(Bundle bundle) {
		// restartLoader drops the running user-list load and starts again with the new arguments,
		// unlike initLoader, which would reuse an existing loader.
		getLoaderManager().restartLoader(USER_LIST_LOADER_ID, bundle, this);
	}

	private boolean isUserList() {
		Uri uri = getIntent().getData();
		return uri==null?false:UserTable.isUserListUri(uri);
	}

	@Override
	protected CursorLoader createCursorLoader(int loaderId, Bundle loaderArgBundle) {
		CursorLoader mCursorLoader = null;

		// Loader for the user list
		if(loaderId == USER_LIST_LOADER_ID){

			if (!isSearch()) {

				Uri userUri;
				if(isUserList()){
					userUri = getIntent().getData();

				}else if(loaderArgBundle!=null && !loaderArgBundle.isEmpty()){

					// Example: {"id":1} with search-all enabled loads Uri.EMPTY, otherwise
					// UserTable.CONTENT_URI. {"id":7} loads buildGetUserInGroup("7"), and "Your
					// Matches" (id 0) goes through buildGetUserInGroup("0").
					long groupid = loaderArgBundle.getLong("id");
					if (groupid == 1) { // if All selected
						userUri = isEnableSearchAllUsers?Uri.EMPTY:UserTable.CONTENT_URI;
					}
					else {
						userUri = UserTable.buildGetUserInGroup(String.valueOf(groupid));
					}

				}else{
					// if All selected
					userUri = isEnableSearchAllUsers?Uri.EMPTY:UserTable.CONTENT_URI;
				}

				// Sorted by localized last name, with user_id as the tie-break so equal names keep
				// a stable order.
				mCursorLoader = new CursorLoader(getActivity(), userUri, UtilCursor.IUserDetailsQuery.PROJECTION, null, null,
						"last_name COLLATE LOCALIZED, user_id");
			} else {
				// If this is user search routine.
				Uri userUri = getIntent().getData();
				mCursorLoader = new CursorLoader(getActivity(), userUri,
						UtilCursor.IUserDetailsQuery.PROJECTION, null,
						null, "last_name COLLATE LOCALIZED, user_id");
			}

		}else if(loaderId == USER_GROUPS_LOADER){
			mCursorLoader = new CursorLoader(getActivity(), GroupTable.CONTENT_URI,
					UtilCursor.IGroupsQuery.PROJECTION, null, null,
					"case when group_id = 1  then 1  when group_id = 0 then 0  else 2 end , group_name");
		}

		return mCursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Don't respond until we have been added to an activity
		if (isAdded()) {
			if (loader.getId() == USER_LIST_LOADER_ID) {
				getAbstractAdapter().swapCursor(cursor);
				setListShown(true);
			} else if (loader.getId() == USER_GROUPS_LOADER) {
				// With no groups, the drop-down is dropped and the plain title is shown again.
				// Otherwise the raw group cursor is wrapped before it reaches the adapter.
				if (cursor.getCount() > 0) {
					informActionBarModeChange(ActionBar.NAVIGATION_MODE_LIST);
					mActionBar.setDisplayShowTitleEnabled(false);
					Cursor navCursor = createNavigationCursor(cursor);
					mMainNavigationCursorAdapter.swapCursor(navCursor);
				}else{
					informActionBarModeChange(ActionBar.NAVIGATION_MODE_STANDARD);
					mActionBar.setDisplayShowTitleEnabled(true);
				}
			}
		}
	}

	protected Cursor createNavigationCursor(Cursor cursor){
		// The wrapper gets the inverse of the search-all flag and the matches flag, so these
		// config values shape the drop-down rows.
		return new UserGroupsNavigationCursor(cursor,!isEnableSearchAllUsers,isYourMatches);
	}

	@Override
	protected void getIntentArgs() {

	}

	@Override
	protected int getLoaderIndentifier() {
		return USER_LIST_LOADER_ID;
	}

	@Override
	protected void triggerDataSync() {
		ServerApi.getUsers(getReceiver());
	}

	private void triggerGetYourMatches() {
		ServerApi.getUserMatches();
    }

	private void  triggerGroupDataSync(String groupId){
		//triggering data sync for getting users belonging to a particular group
		ServerApi.getUsersInUserGroup(groupId);
	}

	@Override
	protected void goSearch() {
		// Only the first search in this fragment's lifetime is reported to analytics.
		if (!isTextViewEnterTextTracked ){
			trackSearchTextChange();
			isTextViewEnterTextTracked = true;
		}
		Bundle bundle = new Bundle();
        // The search activity receives a user-search URI built from null under the "URI" key.
        bundle.putString("URI", UserTable.buildSearchUri(null).toString());
        getActivity().startSearch(null, false, bundle, false);
	}

	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.user_search_menu_items, menu);
    }


	@Override
	public void onResume() {
		super.onResume();
		// Re-runs the user list with the last chosen group, so returning to the screen keeps the
		// filter.
		restartListLoader(mFilterDataBundle);
	}


	@Override
	public String getViewTrackerConstant() {
		return "users";
	}
	
	@Override
	public void triggerServerSearch(Uri searchUri) {
		// Expects at least three path segments, the third being the query text. An empty query
		// makes no server call.
		String searchQuery = searchUri.getPathSegments().get(2);
		if(!StringUtils.isEmpty(searchQuery)){
			ServerApi.searchUsersByName(searchQuery, getReceiver());
		}
		
	}

	@Override
	public boolean isSectionEnabled() {
		return false;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // In search-all mode the empty view shows a prompt to search instead of the default text.
        if(isEnableSearchAllUsers){
        	updateCustomEmptyView(false);
        	((TextView)getAbsListView().getEmptyView().findViewById(R.id.empty_list_textview)).setText(R.string.enable_search_all_users_empty_view_prompt);
        }
    }
	
	/**
	 * Text value of the empty view.
	 * @return String
	 */
	@Override
	protected String getEmptyViewText() {
		// Search-all mode shows search text in the empty view, since "All" then loads no rows.
		return isEnableSearchAllUsers?getResources().getString(R.string.search_users):super.getEmptyViewText();
	}
	
	@Override
	public Drawable getErrorIcon() {
		// Search-all mode pairs that text with the search icon; other modes keep the base icon.
		return !isEnableSearchAllUsers?super.getErrorIcon():getResources().getDrawable(R.drawable.ic_action_search);
	}
		
	@Override
	protected CursorAdapter createCursorAdapter() {
		// A plain user-list URI gets the sectioned custom adapter with this fragment's header
		// layout and group column. The other modes use the base adapter.
		return isUserList()?
        		  new AbstractListView.CustomCursorAdapter(getActivity(), getCursor(), getHeaderLayout(), getGroupColumn(),false):
        		  super.createCursorAdapter();
	}
	
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores standard navigation so the drop-down does not outlive this view.
        informActionBarModeChange(ActionBar.NAVIGATION_MODE_STANDARD);
    }
	
	@Override
	public void onDestroy() {
		mMainNavigationCursorAdapter = null;
		super.onDestroy();
	}

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        Bundle bundle = new Bundle();
        Cursor cursor = (Cursor) mMainNavigationCursorAdapter.getItem(itemPosition);
        String groupId = cursor.getString(1);
        String groupName = cursor.getString(2);

        //if "All" selected
        if(groupName.equalsIgnoreCase(Utils.getLocalizeString(mContext,"All"))){
            triggerDataSync();
            bundle.putLong("id", 1);
        }else if(groupName.equalsIgnoreCase(Utils.getLocalizeString(mContext,"Your Matches"))){
            triggerGetYourMatches();
            bundle.putLong("id", 0);
        }else{
            triggerGroupDataSync(groupId);
            bundle.putLong("id", cursor.getLong(1));
        }
        mFilterDataBundle=bundle;
        restartListLoader(bundle);
        return true;
    }

	private void trackSearchTextChange() {
		// Records the search-field use with a null list id and this view's tracker name.
		Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_USER_ACTION).setIdentifier("enterlistsearchtextfield").addMetadata("listid", null).addMetadata("view",getViewTrackerConstant()).track();
	}
	
}

/*
 * Hosts two pager tabs, one listing a user's followers and one listing the accounts that user
 * follows, each as a ConnectionsListFragmnet page. createInstance stores the user id and the
 * starting tab in the arguments. getTabsForPager turns the id into one content URI string per tab.
 * onCreateView opens the requested tab after the base class builds its view.
 */
package me.welretor.ui;

import android.os.Bundle;
import android.support.annotation.IntDef;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.db.tables.UserTable;
import me.welretor.ui.itemlists.ConnectionsListFragmnet;

public class ConnectionsTabFragment extends BaseTabsFragment {
    public static final String ARGS = "ARGS";
    public static final String PAGE_INDEX = "index";
    public static final int FOLLOWERS_PAGE_ID = 0;
    public static final int FOLLOWING_PAGE_ID = 1;

    /**
     * Limits annotated ints to the two page ids, which match the order in which getTabsForPager
     * adds the tabs.
     */
    @IntDef({FOLLOWERS_PAGE_ID,  FOLLOWING_PAGE_ID})
    public @interface IdConnectionsTabs {
    }

    public static ConnectionsTabFragment createInstance(String userId, int initialTabIndex) {
        ConnectionsTabFragment connectionsTabFragment = new ConnectionsTabFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGS, userId);
        bundle.putInt(PAGE_INDEX, initialTabIndex);
        connectionsTabFragment.setArguments(bundle);
        return connectionsTabFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if(getArguments()!=null){
            // Without a stored index, the followers tab, page 0, is shown.
            switchToPage(getArguments().getInt(PAGE_INDEX, FOLLOWERS_PAGE_ID));
        }
        return view;
    }

    @Override
    public List<Pair<Class<?>, Bundle>> getTabsForPager() {
        List<Pair<Class<?>, Bundle>> tabs = new ArrayList<>();
        Bundle followedByBundle = new Bundle();
        // The user id is read from the arguments without a null check, so the fragment must be
        // built through createInstance or given the same keys.
        followedByBundle.putString(ConnectionsTabFragment.ARGS, UserTable.buildUserFollowedByUri(getArguments().getString(ConnectionsTabFragment.ARGS)).toString());
        followedByBundle.putString("tabTitle", getString(R.string.followers));
        tabs.add(new Pair<Class<?>, Bundle>(ConnectionsListFragmnet.class, followedByBundle));

        Bundle followingBundle = new Bundle();
        followingBundle.putString(ConnectionsTabFragment.ARGS, UserTable.buildUserFollowingUri(getArguments().getString(ConnectionsTabFragment.ARGS)).toString());
        // Each tab bundle carries its list URI under ARGS and its label under the tabTitle key.
        followingBundle.putString("tabTitle", getString(R.string.following));
        tabs.add(new Pair<Class<?>, Bundle>(ConnectionsListFragmnet.class, followingBundle));
        return tabs;
    }
}

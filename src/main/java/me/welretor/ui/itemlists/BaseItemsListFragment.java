/*
 * Lists the items of one event list through two loaders that share one adapter. The list loader
 * runs at start, and the search loader is restarted on each submitted query or when the search
 * menu item is chosen. Closing the search view restarts the list loader, and mSearch records which
 * of the two was started last. Rows are sorted by name with the locale-aware collation, and
 * sections stay off because the header layout is 0.
 */
package me.welretor.ui.itemlists;

import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import org.apache.commons.lang3.StringUtils;

import me.welretor.R;
import me.welretor.api.model.v2.ListType;
import me.welretor.db.tables.ItemTable;
import me.welretor.util.SearchHelper;

/**
 * The items of one of the event's lists (list id in the "ARGS" argument), sorted by name; loader 1 is the list,
 * loader 103 the search in it (text in "search_filter").
 */
public class BaseItemsListFragment extends AbstractListView implements SearchHelper.SearchHandler {

    protected static final int ITEMS_LOADER = 1;
    protected static final int SEARCH_LOADER = 103;
    private static final String SEARCH_FILTER = "search_filter";

    private String mListId;
    private ListType mListType;
    private boolean mSearch;

    @Override
    protected void getIntentArgs() {
        // Runs in onCreate before any loader, so mListId is set by the time createCursorLoader
        // needs it. Without arguments it stays null.
        mListId = getArguments() == null ? null : getArguments().getString(ARGS);
    }

    public String getListId() {
        return mListId;
    }

    public ListType getListType() {
        return mListType;
    }

    public void setListType(ListType listType) {
        mListType = listType;
    }

    @Override
    protected CursorLoader createCursorLoader(int loaderId, Bundle args) {
        if (loaderId == SEARCH_LOADER) {
            // The id must be checked before args: only the search loader gets a bundle from
            // onSearch, while the list loader is started with null args.
            String filter = args.getString(SEARCH_FILTER);
            // An empty filter, such as the one goSearch sends, becomes a single space, so the
            // search uri is never built with an empty term.
            return new CursorLoader(getActivity(), ItemTable.buildItemsForListSearchUri(mListId,
                    StringUtils.isEmpty(filter) ? " " : filter), UtilCursor.IItemsQuery.PROJECTION, null, null,
                    "name COLLATE LOCALIZED");
        }
        return new CursorLoader(getActivity(), ItemTable.buildItemsForListUri(mListId),
                UtilCursor.IItemsQuery.PROJECTION, null, null, "name COLLATE LOCALIZED");
    }

    @Override
    protected int getLoaderIndentifier() {
        return ITEMS_LOADER;
    }

    /** The items come with the event's data sync; a list has nothing of its own to fetch. */
    @Override
    protected void triggerDataSync() {
    }

    @Override
    protected void goSearch() {
        // The search menu item starts an empty search, which createCursorLoader turns into a
        // single-space term.
        onSearch("");
    }

    @Override
    protected boolean isSearch() {
        return mSearch;
    }

    @Override
    protected int getGroupColumn() {
        // Column 4 of IItemsQuery is items.name, the same column the loaders sort by. It is not
        // read while sections are off.
        return 4;
    }

    @Override
    protected int getHeaderLayout() {
        // A value of 0 keeps CustomCursorAdapter's sections off.
        return 0;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu_items, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        ((SearchView) MenuItemCompat.getActionView(item)).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                onSearch(query);
                // Returning false lets SearchView run its default handling after the search is
                // started.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone starts no search; only a submitted query does.
                return false;
            }
        });
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search view ends the search and reloads the full list. Returning
                // true lets the view collapse.
                onSearchClose();
                return true;
            }
        });
    }

    @Override
    public void onSearch(String searchText) {
        mSearch = true;
        Bundle bundle = new Bundle();
        bundle.putString(SEARCH_FILTER, searchText);
        // restartLoader drops any earlier search loader, so each query runs fresh with its own
        // bundle.
        getLoaderManager().restartLoader(SEARCH_LOADER, bundle, this);
    }

    @Override
    public void onSearchClose() {
        mSearch = false;
        getLoaderManager().restartLoader(ITEMS_LOADER, null, this);
    }
}

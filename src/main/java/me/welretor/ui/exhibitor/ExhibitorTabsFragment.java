package me.welretor.ui.exhibitor;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.api.model.v2.FilterGroup;
import me.welretor.db.tables.FilterTable;
import me.welretor.ui.BaseTabsFragment;
import me.welretor.ui.itemlists.UtilCursor;

/**
 * The exhibitors list (list id in "ARGS"): a tab with all its exhibitors, then one tab per filter group of the list
 * with the group's filters and their exhibitor counts.
 */
public class ExhibitorTabsFragment extends BaseTabsFragment {

    public static final String ARGS = "ARGS";

    public static ExhibitorTabsFragment createInstance(String listId) {
        Bundle args = new Bundle();
        args.putString(ARGS, listId);
        ExhibitorTabsFragment fragment = new ExhibitorTabsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public List<Pair<Class<?>, Bundle>> getTabsForPager() {
        String listId = getArguments().getString(ARGS);
        List<Pair<Class<?>, Bundle>> tabs = new ArrayList<Pair<Class<?>, Bundle>>();
        // Without a filter name the grid shows the whole list given as its filter id.
        Bundle all = ExhibitorGridFragment.createFragment(null, listId).getArguments();
        // Only the created fragment's arguments are kept, because each tab is a class plus its
        // bundle. The title is added to that bundle.
        all.putString(TAB_TITLE, getString(R.string.all));
        tabs.add(new Pair<Class<?>, Bundle>(ExhibitorGridFragment.class, all));

        // Rows come in FILTER_DISPLAY_ORDER, so the group tabs after "All" follow it. A null
        // cursor leaves only the "All" tab.
        Cursor cursor = getActivity().getContentResolver().query(FilterTable.buildFiltersForListUri(listId),
                UtilCursor.IFilterQuery.PROJECTION, null, null, FilterTable.FilterColumns.FILTER_DISPLAY_ORDER);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // One query returns both the list's filters and its groups; only rows flagged 1 as
                // a group become tabs.
                if (cursor.getInt(UtilCursor.IFilterQuery.IS_GROUP) == 1) {
                    FilterGroup group = new FilterGroup();
                    group.setId(cursor.getString(UtilCursor.IFilterQuery.FILTER_ID));
                    Bundle args = ExhibitorFilterGroupListFragment.getInstance(group, listId).getArguments();
                    args.putString(TAB_TITLE, cursor.getString(UtilCursor.IFilterQuery.FILTER_NAME));
                    tabs.add(new Pair<Class<?>, Bundle>(ExhibitorFilterGroupListFragment.class, args));
                }
            }
            // This cursor comes from a direct query, not a loader, so it is closed here once read.
            cursor.close();
        }
        return tabs;
    }
}

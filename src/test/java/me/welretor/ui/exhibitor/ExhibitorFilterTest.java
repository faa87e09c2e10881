/*
 * Robolectric tests that drive the exhibitors screen, opened from the navigation drawer as user
 * 501. The first test waits until the tabs fragment's grid holds two exhibitors and then switches
 * to page 1. It finds the visible filter group list there, checks the first filter row and taps
 * it, then checks the grid activity that opens for the narrowed list. The second test taps the
 * second filter, searches in the resulting grid and presses Back, expecting the count to go from
 * two to one and back to two. Every step polls with await because fragments, adapters and cursors
 * fill asynchronously.
 */
package me.welretor.ui.exhibitor;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.StartFlowDriver;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;

import static me.welretor.TestEvent.await;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorFilterTest {

    @Test
    public void theExhibitorsShowAndAFilterNarrowsThem() throws Exception {
        final BaseNavigationDrawerFragmentActivity main = StartFlowDriver.openFromDrawer("501", "Exhibitors");
        // Anonymous callables can only write into final arrays, so slot 0 receives the tabs
        // fragment and slot 1 the visible filter group list once the polls find them.
        final Fragment[] screens = new Fragment[2];
        await("the exhibitors", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.root_container);
                // The child fragment list can be null before the pager attaches its pages, so the
                // poll returns false and retries instead of iterating over null.
                if (!(screen instanceof ExhibitorTabsFragment) || screen.getChildFragmentManager().getFragments() == null) {
                    return false;
                }
                screens[0] = screen;
                for (Fragment f : screen.getChildFragmentManager().getFragments()) {
                    // Waiting for exactly two exhibitors, the seeded count, ensures the grid's
                    // cursor load has finished before the test switches tabs.
                    if (f instanceof ExhibitorGridFragment && ((ExhibitorGridFragment) f).getAbstractAdapter().getCount() == 2) {
                        return true;
                    }
                }
                return false;
            }
        });
        // The Industry tab.
        ((ExhibitorTabsFragment) screens[0]).switchToPage(1);
        await("the Industry filters", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment f : screens[0].getChildFragmentManager().getFragments()) {
                    // The pager may have more than one filter group list attached at once, and
                    // getUserVisibleHint picks the one on the selected page.
                    if (f instanceof ExhibitorFilterGroupListFragment && f.getUserVisibleHint()) {
                        screens[1] = f;
                    }
                }
                return screens[1] != null && ((ExhibitorFilterGroupListFragment) screens[1]).getListAdapter().getCount() == 2;
            }
        });

        ExhibitorFilterGroupListFragment industry = (ExhibitorFilterGroupListFragment) screens[1];
        AbsListView filters = industry.getAbsListView();
        // The row is built straight from the adapter rather than taken from the laid-out list, so
        // the assertions do not depend on the list having measured its children.
        View row = industry.getListAdapter().getView(0, null, filters);
        assertEquals("Computing", ((TextView) row.findViewById(R.id.generic_list_item_text)).getText().toString());
        assertEquals("1 exhibitor", ((TextView) row.findViewById(R.id.generic_list_item_description)).getText().toString());
        // Position 0 with id 0 is the Computing row built above; the click should start the
        // filtered grid activity, which nextPlain then returns.
        filters.performItemClick(row, 0, 0);

        Activity grid = StartFlowDriver.nextPlain(main);
        final ExhibitorGridFragment computing = (ExhibitorGridFragment) ((ExhibitorGridFragmentActivity) grid)
                .getSupportFragmentManager().findFragmentByTag(BaseFragment.MAIN_FRAGMENT_TAG);
        await("the exhibitors of the filter", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return computing.getAbstractAdapter().getCount() == 1;
            }
        });
        // Column index 4 of the grid cursor is read as the exhibitor name, so any reordering of
        // the query projection changes what this assertion sees.
        computing.getCursor().moveToFirst();
        assertEquals("Analytical Engines", computing.getCursor().getString(4));
    }

    @Test
    public void searchInAFilterNarrowsItsExhibitorsAndClosingBringsThemBack() throws Exception {
        final BaseNavigationDrawerFragmentActivity main = StartFlowDriver.openFromDrawer("501", "Exhibitors");
        final ExhibitorFilterGroupListFragment[] industry = new ExhibitorFilterGroupListFragment[1];
        // Unlike the first test, this poll calls switchToPage(1) on every attempt, because the
        // tabs fragment may not exist on the first calls.
        await("the Industry filters", () -> {
            Fragment tabs = main.getSupportFragmentManager().findFragmentById(R.id.root_container);
            if (tabs instanceof ExhibitorTabsFragment && tabs.getChildFragmentManager().getFragments() != null) {
                ((ExhibitorTabsFragment) tabs).switchToPage(1);
                for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
                    if (f instanceof ExhibitorFilterGroupListFragment && f.getUserVisibleHint()) {
                        industry[0] = (ExhibitorFilterGroupListFragment) f;
                    }
                }
            }
            return industry[0] != null && industry[0].getListAdapter().getCount() == 2;
        });
        // Space (the second filter) holds Orbit Labs and Analytical Engines.
        AbsListView filters = industry[0].getAbsListView();
        // Position 1 with id 1 is the second filter, and its row view is built from the adapter as
        // in the first test.
        filters.performItemClick(industry[0].getListAdapter().getView(1, null, filters), 1, 1);
        Activity grid = StartFlowDriver.nextPlain(main);
        final ExhibitorGridFragment space = (ExhibitorGridFragment) ((ExhibitorGridFragmentActivity) grid)
                .getSupportFragmentManager().findFragmentByTag(BaseFragment.MAIN_FRAGMENT_TAG);
        await("the exhibitors of the filter", () -> space.getAbstractAdapter().getCount() == 2);

        // The search field is looked up only after this click, since it is expected in the decor
        // view once the search menu item is opened.
        grid.getWindow().getDecorView().findViewById(R.id.menu_search).performClick();
        TextView query = (TextView) grid.getWindow().getDecorView().findViewById(R.id.search_src_text);
        query.setText("orb");
        // Submitting "orb" through the search editor action should leave only one of the filter's
        // two exhibitors.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await("the search", () -> space.getAbstractAdapter().getCount() == 1);
        space.getCursor().moveToFirst();
        assertEquals("Orbit Labs", space.getCursor().getString(4));

        // Back closes the open search view.
        grid.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Both the down and the up event are sent, so the decor view sees a complete Back press;
        // once the search closes, the unfiltered count of two should return.
        grid.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        await("the exhibitors of the filter again", () -> space.getAbstractAdapter().getCount() == 2);
    }
}

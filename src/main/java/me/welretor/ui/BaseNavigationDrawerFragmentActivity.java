/*
 * The main activity wires the toolbar, the drawer toggle and a cursor-backed drawer list together,
 * then fills that list through a CursorLoader on ListTable that keeps only the nine types in
 * NAVIGATION_TYPES. A drawer tap and a pending list id, whether from createListIntent at first
 * start or from onNewIntent, both end in showList. showList asks createListFragment for a fragment
 * and swaps it into root_container; types that open a separate activity return null, so the
 * container keeps its fragment. The sync started in onCreate reports back through a
 * CResultReceiver whose callbacks forward to this activity's refresh and network-error methods,
 * and onDestroy detaches it. The two static helpers carry an intent's data URI and extras into
 * fragment arguments under "_uri" and back again.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.api.model.v2.ListType;
import me.welretor.api.ServerApi;
import me.welretor.cache.service.CResultReceiver;
import me.welretor.cache.service.ReceiverImpl;
import me.welretor.db.tables.ListTable;
import me.welretor.image.Utils;
import me.welretor.ui.agenda.AgendaViewFragment;
import me.welretor.ui.exhibitor.ExhibitorTabsFragment;
import me.welretor.ui.itemlists.CUsersListFragment;
import me.welretor.ui.map.ExhibitorMapFragmentActivity;
import me.welretor.ui.phone.FileLinksListFragmentActivity;
import me.welretor.ui.phone.LeadListFragmentActivity;
import me.welretor.ui.poll.PollListFragment;
import me.welretor.views.MainNavigationCursorAdapter;

/**
 * The main screen: the toolbar, the content frame with the current screen in root_container and
 * the side navigation drawer, whose entries are the event's lists from the local database. Picking
 * an entry shows that list's screen; the start-up fragment (tag "StartApp") is shown first. On
 * creation the event data is synced, and the drawer fills as the lists arrive.
 */
public class BaseNavigationDrawerFragmentActivity extends BaseFragmentActivity implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Tag under which onCreate adds the start-up fragment to root_container.
     */
    public static final String START_UP_FRAGMENT_TAG = "StartApp";
    /** Extras of an intent that opens one list's screen (see RouteHelper). */
    public static final String EXTRA_LIST_ID = "list_id";

    /**
     * Argument key that holds the intent's data URI; fragmentArgumentsToIntent removes it again so
     * it does not stay behind as an extra.
     */
    private static final String FRAGMENT_URI_KEY = "_uri";
    /**
     * The same id is used in initLoader and restartLoader, so onNewIntent reruns this one load
     * rather than starting a second.
     */
    private static final int NAVIGATION_LOADER_ID = 300;
    /**
     * Column order matters: index 0 is "_id", which a cursor adapter needs, and indices 1 to 3 are
     * read through the constants below.
     */
    private static final String[] NAVIGATION_PROJECTION = {"_id", ListTable.ListColumns.LIST_ID,
            ListTable.ListColumns.LIST_NAME, ListTable.ListColumns.LIST_TYPE};
    /**
     * Positions in NAVIGATION_PROJECTION; reordering the projection without changing these makes
     * the drawer read the wrong columns.
     */
    private static final int LIST_ID_COLUMN = 1;
    private static final int LIST_NAME_COLUMN = 2;
    private static final int LIST_TYPE_COLUMN = 3;
    /** The list types that createListFragment opens; the drawer lists only these. */
    private static final String[] NAVIGATION_TYPES = {ListType.AGENDA.name(), ListType.PEOPLE.name(),
            ListType.EXHIBITORS.name(), ListType.FILES.name(), ListType.MAP.name(), ListType.ACTIVITY_FEED.name(),
            ListType.POLLS.name(), ListType.LEADERBOARD.name(), ListType.LEADS.name()};

    private DrawerLayout mDrawerLayout;
    private ListView mNavigationList;
    private ActionBarDrawerToggle mDrawerToggle;
    private MainNavigationCursorAdapter mNavigationAdapter;
    private DDToolbar mToolbar;
    /**
     * Kept so onDestroy can detach it from this activity.
     */
    private CResultReceiver mSyncReceiver;
    /** A list to show once the drawer's lists are loaded (from createListIntent). */
    private String mPendingListId;

    public static Intent createIntent(Context context) {
        return new Intent(context, BaseNavigationDrawerFragmentActivity.class);
    }

    /**
     * Opens the main screen on one list's screen.
     */
    public static Intent createListIntent(Context context, String listId) {
        // onCreate reads this extra only on a fresh start; onNewIntent reads it when the activity
        // is already running.
        Intent intent = createIntent(context);
        intent.putExtra(EXTRA_LIST_ID, listId);
        return intent;
    }

    /**
     * Rebuilds an intent from fragment arguments made by {@link #intentToFragmentArguments}.
     */
    public static Intent fragmentArgumentsToIntent(Bundle arguments) {
        // Reverses intentToFragmentArguments; null arguments give an empty intent with no data and
        // no extras.
        Intent intent = new Intent();
        if (arguments == null) {
            return intent;
        }
        Uri data = arguments.getParcelable(FRAGMENT_URI_KEY);
        if (data != null) {
            intent.setData(data);
        }
        intent.putExtras(arguments);
        intent.removeExtra(FRAGMENT_URI_KEY);
        return intent;
    }

    /**
     * The intent's data and extras as fragment arguments, for hosts that pass their intent on.
     */
    public static Bundle intentToFragmentArguments(Intent intent) {
        // A null intent gives an empty bundle, so hosts can pass getIntent() without a check.
        Bundle arguments = new Bundle();
        if (intent == null) {
            return arguments;
        }
        Uri data = intent.getData();
        if (data != null) {
            arguments.putParcelable(FRAGMENT_URI_KEY, data);
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            arguments.putAll(extras);
        }
        return arguments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_drawer_activity);

        mToolbar = (DDToolbar) findViewById(R.id.toolbar);
        // setSupportActionBar must come first; before it, getSupportActionBar() has no toolbar to
        // return.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle draws the drawer icon on the toolbar; registering it as the drawer listener
        // makes the icon follow the drawer as it opens and closes.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        mNavigationList = (ListView) findViewById(R.id.microapp_navigation);
        // The adapter starts without a cursor; onLoadFinished swaps one in.
        mNavigationAdapter = new MainNavigationCursorAdapter(this, null, 0, true);
        mNavigationList.setAdapter(mNavigationAdapter);
        mNavigationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item is the cursor moved to the tapped position, so the column
                // reads below refer to the tapped row.
                Cursor cursor = (Cursor) mNavigationAdapter.getItem(position);
                mNavigationList.setItemChecked(position, true);
                showList(cursor.getString(LIST_ID_COLUMN), cursor.getString(LIST_NAME_COLUMN),
                        cursor.getString(LIST_TYPE_COLUMN));
                mDrawerLayout.closeDrawer(mNavigationList);
            }
        });
        // Only on a fresh start: after recreation, reading the same intent extra again would
        // reopen the list over the restored screen.
        if (savedInstanceState == null) {
            mPendingListId = getIntent().getStringExtra(EXTRA_LIST_ID);
        }
        // After recreation this reattaches to the existing loader, which delivers its last cursor
        // again.
        getSupportLoaderManager().initLoader(NAVIGATION_LOADER_ID, null, this);

        // The fragment manager restores these fragments after recreation, so they are added only
        // on a fresh start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_no_network_frame, new NoNetworkConnectionFragment())
                    .commit();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.root_container, Utils.getStartUpFragment(this), START_UP_FRAGMENT_TAG)
                    .commit();
        }
        // Runs on every creation, rotations included.
        syncEvent();
    }

    /**
     * Fetches the event's data (lists, items, groups ...) and the user's own actions into the
     * local database; the drawer's loader picks the lists up.
     */
    private void syncEvent() {
        // The Handler is created on the main thread, where onCreate runs, so the receiver's
        // callbacks arrive on the main thread.
        mSyncReceiver = new CResultReceiver(new Handler());
        mSyncReceiver.setReceiver(new ReceiverImpl(this) {
            // This screen has no list of its own with an empty view, so this callback is left
            // empty.
            @Override
            public void updateCustomEmptyView(Fragment emptyFragment, boolean hideMessage) {
            }

            @Override
            protected void updateRefreshIconStatus(boolean inProgress) {
                updateRefreshStatus(inProgress);
            }

            @Override
            protected void showNetworkErrorFrame() {
                BaseNavigationDrawerFragmentActivity.this.showNetworkErrorFrame();
            }

            @Override
            protected void hideNetworkErrorFrame() {
                BaseNavigationDrawerFragmentActivity.this.hideNetworkErrorFrame();
            }
        });
        ServerApi.syncData(mSyncReceiver);
        // User data is synced without a receiver, so its progress and errors are not shown here.
        ServerApi.syncUserData(null);
    }

    @Override
    protected void onDestroy() {
        // The receiver holds this activity (ReceiverImpl(this)); clearing it stops sync results
        // that arrive later from calling into a destroyed activity.
        if (mSyncReceiver != null) {
            mSyncReceiver.clearReceiver();
        }
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Run after the drawer restores its state, so the toggle's icon matches whether the drawer
        // is open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles taps on the home icon by opening or closing the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The screen of one of the event's lists, by the list's type (a ListType name); null for a
     * type without a screen.
     */
    protected Fragment createListFragment(String listId, String listName, String listType) {
        ListType type;
        try {
            // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
            // for null; both are caught here and give null.
            type = ListType.valueOf(listType);
        } catch (RuntimeException e) {
            return null;
        }
        Fragment fragment;
        switch (type) {
            // AGENDA returns at once with the arguments built by createInstance, so the title is
            // not put at the end for it.
            case AGENDA:
                return AgendaViewFragment.createInstance(listId, listName);
            case PEOPLE:
                // An empty bundle is set so the title can be put into the arguments after the
                // switch.
                fragment = CUsersListFragment.createFragment();
                fragment.setArguments(new Bundle());
                break;
            case EXHIBITORS:
                fragment = ExhibitorTabsFragment.createInstance(listId);
                break;
            case FILES:
                // FILES, MAP and LEADS open their own activity and return null, so showList leaves
                // root_container as it is, while the tapped drawer entry stays checked.
                startActivity(FileLinksListFragmentActivity.createIntent(this, listId, listName));
                return null;
            case MAP:
                startActivity(ExhibitorMapFragmentActivity.createIntent(this, listName));
                return null;
            case ACTIVITY_FEED:
                fragment = new ActivityFeedFragment();
                fragment.setArguments(new Bundle());
                break;
            case POLLS:
                fragment = new PollListFragment();
                fragment.setArguments(new Bundle());
                break;
            case LEADERBOARD:
                fragment = new LeaderBoardFragment();
                fragment.setArguments(new Bundle());
                break;
            case LEADS:
                startActivity(new Intent(this, LeadListFragmentActivity.class));
                return null;
            default:
                return null;
        }
        // Every fragment that reaches this point already has arguments, either from setArguments
        // above or from ExhibitorTabsFragment.createInstance.
        fragment.getArguments().putString(BaseFragment.TITLE_KEY, listName);
        return fragment;
    }

    /**
     * Shows a list's screen in root_container.
     */
    protected void showList(String listId, String listName, String listType) {
        Fragment fragment = createListFragment(listId, listName, listType);
        if (fragment == null) {
            return;
        }
        // replace with no back stack entry: Back does not return to the previous list, but goes
        // through onBackPressed below.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.root_container, fragment, BaseFragment.MAIN_FRAGMENT_TAG)
                .commit();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The nine placeholders must match the nine names in NAVIGATION_TYPES. Rows are sorted by
        // display order and then by name, with a locale-aware collation.
        return new CursorLoader(this, ListTable.CONTENT_URI, NAVIGATION_PROJECTION,
                ListTable.ListColumns.LIST_TYPE + " IN (?, ?, ?, ?, ?, ?, ?, ?, ?)", NAVIGATION_TYPES,
                ListTable.ListColumns.LIST_DISPLAY_ORDER + ", " + ListTable.ListColumns.LIST_NAME + " COLLATE LOCALIZED");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor leaves the old cursor open; the loader owns its cursors and closes them
        // itself.
        mNavigationAdapter.swapCursor(cursor);
        // If no row matches, the pending id stays set, so a later delivery still opens the list
        // once sync writes it.
        if (mPendingListId != null && cursor.moveToFirst()) {
            do {
                if (mPendingListId.equals(cursor.getString(LIST_ID_COLUMN))) {
                    // Cleared before posting, so a new cursor delivered before the post runs
                    // cannot open the list a second time.
                    mPendingListId = null;
                    // The values are copied out now, because by the time the posted runnable runs
                    // the cursor may already be swapped or closed.
                    final int position = cursor.getPosition();
                    final String listId = cursor.getString(LIST_ID_COLUMN);
                    final String listName = cursor.getString(LIST_NAME_COLUMN);
                    final String listType = cursor.getString(LIST_TYPE_COLUMN);
                    // Fragment transactions are not allowed inside onLoadFinished.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            mNavigationList.setItemChecked(position, true);
                            showList(listId, listName, listType);
                        }
                    });
                    break;
                }
            } while (cursor.moveToNext());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String listId = intent.getStringExtra(EXTRA_LIST_ID);
        if (listId != null) {
            mPendingListId = listId;
            // Restarting forces a new delivery to onLoadFinished, which then looks for the new id
            // even when the data have not changed.
            getSupportLoaderManager().restartLoader(NAVIGATION_LOADER_ID, null, this);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter lets go of the cursor before the loader closes it.
        mNavigationAdapter.swapCursor(null);
    }

    /**
     * Unchecks the drawer entry, e.g. when the start-up fragment comes back.
     */
    public void clearSelection() {
        mNavigationList.clearChoices();
        // requestLayout makes the list redraw its rows without the checked state.
        mNavigationList.requestLayout();
    }

    public void lockNavDrawer() {
        // Locks the drawer shut and hides its toolbar icon; unlockNavDrawer undoes both.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerToggle.setDrawerIndicatorEnabled(false);
    }

    public void unlockNavDrawer() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        mDrawerToggle.setDrawerIndicatorEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the first of these that handles it: an open drawer, then the current
        // screen's fragment, then the default behaviour.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.root_container);
        // A BaseFragment returns true from onBackButtonPressed when it has handled Back itself.
        if (current instanceof BaseFragment && ((BaseFragment) current).onBackButtonPressed(0)) {
            return;
        }
        super.onBackPressed();
    }
}

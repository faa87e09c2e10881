/*
 * Shows an agenda list as a pager with one page per calendar day, driven by two cursor loaders.
 * The days loader reads item start times, and getDaysListFromDates turns them into distinct day
 * strings. Those strings go to a new AgendaViewPagerAdapter, whose pages are AgendaDayListFragment
 * instances, and autoScrollToCurrentDay then selects today's page. The filter-status loader
 * decides whether the filter menu and the filtering subtitle appear. A content observer registered
 * in onResume and removed in onPause restarts the days loader when agenda data changes, and a
 * result receiver feeds sync progress to the refresh menu item.
 */
package me.welretor.ui.agenda;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.Metric;
import me.welretor.api.ServerApi;
import me.welretor.api.model.Admin;
import me.welretor.cache.service.CResultReceiver;
import me.welretor.cache.service.ReceiverImpl;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.db.tables.ItemTable;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.DDParentContainer;
import me.welretor.ui.DDToolbar;
import me.welretor.ui.NoNetworkConnectionFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;
import me.welretor.views.MyAgendaSlidingUpPanelView;
import me.welretor.views.TitlePageIndicator;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

public class AgendaViewFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = LogUtils.getTag(AgendaViewFragment.class);
    public static final int REQUEST_CODE = 100;
    private static final int DAYS_LOADER_ID = 123;
    private static final int AGENDA_FILTER_STATUS_LOADER_ID = 124;
    private static final String AGENDA_SHOWCASE_VIEW = "agenda_showcase";
    /**
     * Both strings are used unformatted as projection columns in IFilterStatusQuery, where their
     * order fixes HAS_FILTERS_INDEX and IS_FILTERED_INDEX.
     */
    private static final String HAS_FILTERS = "%d as hasFilters";
    private static final String IS_FILTERED = "%d as isFilters";
    /**
     * Uses the device's default time zone and parses the yyyy-MM-dd day strings, both for page
     * titles and for finding today's page.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Set from the filter-status loader and read in onCreateOptionsMenu, so the filter item exists
     * only after that loader reports filters.
     */
    protected boolean mFiltersExist = false;
    protected String mListId;
    private boolean mIsCurrentlyFiltering = false;
    private TitlePageIndicator mPageIndicator;
    private ViewPager mViewPager;
    private TextView mEmptyView;
    private NoNetworkConnectionFragment mNetworkErrorFragment;
    /**
     * Last day list handed to the pager; onLoadFinished compares new results against it so the
     * pager is rebuilt only when the days change.
     */
    private List<String> mDays = new ArrayList<String>();
    /**
     * Written by the receiver's refresh callback and read in onPrepareOptionsMenu to swap the
     * refresh icon for a progress view.
     */
    private boolean mSyncing = false;
    private boolean mShowcaseVisible = false;
    /**
     * Evaluated when the fragment object is constructed, so it reflects the stored showcase state
     * at that moment, not at onActivityCreated.
     */
    private boolean isShowCaseAlreadyShown = StateManager.getIsShowCaseShown
            (WelreTorApplication.getInstance
                    (), AGENDA_SHOWCASE_VIEW);
    /**
     * Time zone id from the event config, or null without a config; it decides which calendar day
     * each start time falls on.
     */
    private String mEventTimeZone;
    private ProgressBar mLoadingIndicator;
    private CResultReceiver mReceiver;
    private ContentObserver mContentObserver;
    private MyAgendaSlidingUpPanelView mSlidingUpPanelView;
    private DDParentContainer ddParentContainer;
    /**
     * {@link #mSlidingUpPanelView} explicitly needs to inflate my agenda list
     * only once.
     */
    private boolean isMyAgendaInflated;

    BaseNavigationDrawerFragmentActivity navigationDrawerFragmentActivity;

    /**
     * The list id goes under "ARGS" and the title under "TITLE"; onCreate finishes the activity
     * when the list id is missing.
     */
    public static AgendaViewFragment createInstance(String listId, String listTitle) {
        AgendaViewFragment af = new AgendaViewFragment();
        Bundle args = new Bundle();
        args.putString("ARGS", listId);
        args.putString("TITLE", listTitle);
        af.setArguments(args);
        return af;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setHasOptionsMenu(true);

        // A Handler made with no looper binds to the calling thread, which is the main thread in
        // onCreate, so receiver callbacks run there.
        mReceiver = new CResultReceiver(new Handler());
        mReceiver.setReceiver(new ReceiverImpl(getActivity()) {
            @Override
            public void updateCustomEmptyView(Fragment emptyFragment, boolean hideMessage) {
            }

            @Override
            protected void updateRefreshIconStatus(boolean inProgress) {
                // Invalidating the menu makes onPrepareOptionsMenu run again with the new
                // mSyncing; isAdded keeps getActivity from being called after detach.
                mSyncing = inProgress;
                if (isAdded()) {
                    getActivity().supportInvalidateOptionsMenu();
                }
            }

            @Override
            protected void showNetworkErrorFrame() {
                // The error fragment is only created in onCreateView, so a callback arriving
                // before that is ignored.
                if (mNetworkErrorFragment != null) {
                    mNetworkErrorFragment.showNoNetworkErrorFrame();
                }
            }

            @Override
            protected void hideNetworkErrorFrame() {
                if (mNetworkErrorFragment != null) {
                    mNetworkErrorFragment.hideNoNetworkErrorFrame();
                }
            }
        });
        mListId = getArguments().getString("ARGS");
        // Changes are delivered on the main looper, so restartDayLoader touches the LoaderManager
        // from the main thread.
        mContentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                // The one-argument form forwards to the two-argument form so that both paths
                // restart the loader.
                this.onChange(selfChange, null);
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                restartDayLoader();
            }
        };
        // After the toast and finish call, the rest of onCreate still runs with a null list id.
        if (mListId == null) {
            Toast.makeText(getActivity(), R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
        // The time zone is read once here; later loads reuse this value.
        Admin admin = CloudConfigFileManager.getEventConfig(getActivity());
        if (admin != null) {
            mEventTimeZone = admin.getTimeZone();
        }

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // When syncing, the item's action view becomes an indeterminate progress bar; setting null
        // restores the normal icon.
        MenuItem mi = menu.findItem(R.id.menu_refresh);
        if (mi != null) {
            if (mSyncing) {
                mi.setActionView(R.layout.actionbar_indeterminate_progress);
            }else {
                mi.setActionView(null);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.agenda_fragment_pager, container, false);
        initializeMyAgendaSlidingPanel(root);
        mViewPager = (ViewPager) root.findViewById(R.id.pager);
        // A new pager has no days yet, so the next load gives it its adapter.
        mDays = new ArrayList<String>();
        mPageIndicator = (TitlePageIndicator) root.findViewById(R.id.pager_indicator);
        mPageIndicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.TRIANGLE);
        mPageIndicator.setFooterColor(UIUtils.getPrimaryColor(getActivity()));
        mPageIndicator.setTextColor(UIUtils.getPrimaryColor(getActivity()));
        mPageIndicator.setSelectedColor(UIUtils.getPrimaryColor(getActivity()));

        mLoadingIndicator = (ProgressBar) root.findViewById(R.id.loading_agenda_progressBar);
        mLoadingIndicator.setVisibility(View.VISIBLE);
        mEmptyView = (TextView) root.findViewById(R.id.loading_agenda_empty);
        String title = getArguments().getString("TITLE");
        String message = getString(R.string.nothing_here_);
        // Without a title the generic message stays; with a title such as "Sessions" the message
        // becomes the R.string.no text, a space, then "Sessions".
        if (title != null) {
            setFlockActionBarTitle(title);
            message = getString(R.string.no) + " " + title;
        }
        mEmptyView.setText(message);
        mEmptyView.setVisibility(View.GONE);

        mNetworkErrorFragment = new NoNetworkConnectionFragment();
        // The child fragment manager ties the error fragment's lifecycle to this fragment, and
        // replace keeps a recreated view from stacking a second copy.
        getChildFragmentManager().beginTransaction().
                replace(R.id.no_network_error_frame, mNetworkErrorFragment).commit();

        // Looked up in the activity's layout rather than root; the panel listeners use it to drop
        // and restore the content padding.
        ddParentContainer = (DDParentContainer) getActivity().findViewById(R.id.parent_container);

        return root;
    }

    /**
     * Intializes the my agenda slider panel. This panel will be shown only for
     * clients who have {@link CloudConfigSetting#ENABLE_MY_AGENDA} setting
     * enabled and {@link CloudConfigSetting#USE_AGENDA_FOR_MYAGENDA} disabled.
     *
     * @param root main view for {@link AgendaViewFragment}
     */
    private void initializeMyAgendaSlidingPanel(View root) {
        final DDToolbar toolbar = (DDToolbar) getActivity().findViewById(R.id.toolbar);
        mSlidingUpPanelView = (MyAgendaSlidingUpPanelView) root.findViewById(R.id.sliding_layout);
        // The panel is wired only when ENABLE_MY_AGENDA is on and USE_AGENDA_FOR_MYAGENDA is off;
        // otherwise the slider view is hidden.
        if (isMyAgendaEnabled() && !CloudConfigFileManager.isSettingEnabled(getActivity(), CloudConfigSetting.USE_AGENDA_FOR_MYAGENDA)) {
            final View dragPanel = root.findViewById(R.id.panel_header);
            final ImageView toggleButton = (ImageView) root.findViewById(R.id.my_agenda_toggle);

            final int primaryColor = UIUtils.getPrimaryColor(getActivity());
            // Extracts the alpha byte of the primary color; for 0x80336699 the shift gives 0x80,
            // that is 128.
            final int baseAlpha = (primaryColor & 0xff000000) >>> 24;
            final TextView myAgendaTextView = (TextView) dragPanel.findViewById(R.id.my_agenda_textView);

            toggleButton.setImageDrawable(UIUtils.colorImageDrawables(R.drawable.ic_arrow_up,
                    getActivity(), 0xff000000));
            myAgendaTextView.setTextColor(primaryColor);
            final int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.min_touchable_size);
            // The collapsed panel shows just a strip of the minimum touchable height.
            mSlidingUpPanelView.setPanelHeight(dimensionPixelSize);
            mSlidingUpPanelView.setDragView(dragPanel);
            mSlidingUpPanelView.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                // Holds the last offset so each rotation starts at the angle the previous one
                // ended on instead of snapping back.
                float previousSlideOffset = 0;

                @Override
                public void onPanelSlide(View panel, float slideOffset) {
                    // The background fades in with the slide: with baseAlpha 255 and offset 0.5,
                    // newAlpha is 127 and the color keeps the primary RGB with alpha 0x7F.
                    int newAlpha = (int) (baseAlpha * slideOffset);
                    int newColor = (newAlpha << 24) | (primaryColor & 0x00ffffff);
                    dragPanel.setBackgroundColor(newColor);
                    int whiteScaledColor = UIUtils.getWhiteScaledPrimaryColor(getActivity(), slideOffset);
                    myAgendaTextView.setTextColor(whiteScaledColor);
                    toggleButton.setImageDrawable(UIUtils.colorImageDrawablesAndMutate(R.drawable.ic_arrow_up,
                            getActivity(), whiteScaledColor));
                    // The arrow turns offset times 180 degrees about its centre, so a full expand
                    // at offset 1 leaves it rotated by 180.
                    RotateAnimation rotateAnimation = new RotateAnimation(
                            previousSlideOffset * 180, slideOffset * 180,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    // Without fillAfter the arrow would jump back to its unrotated state once each
                    // short animation ends.
                    rotateAnimation.setFillAfter(true);
                    toggleButton.startAnimation(rotateAnimation);
                    previousSlideOffset = slideOffset;
                }

                @Override
                public void onPanelExpanded(View panel) {
                    // The list fragment is added on the first expand only; the flag is never
                    // reset, so later expands reuse the fragment already in place.
                    if (!isMyAgendaInflated) {
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        FragmentTransaction transaction = fm.beginTransaction();

                        Fragment fragment = new MyAgendaListFragment();
                        // When arguments exist this is the fragment's own Bundle, so writing
                        // "TITLE" also changes this fragment's arguments; the string concatenation
                        // turns the title into a String.
                        Bundle args = getArguments() != null ? getArguments() : new Bundle();
                        args.putString("TITLE", (getFlockActionBar()
                                .getTitle() + ""));
                        fragment.setArguments(args);
                        transaction.replace(R.id.my_agenda_fragment_container, fragment, null);
                        // Allowing state loss lets the commit go through even after the activity
                        // saved its state, at the cost of the transaction not being restored.
                        transaction.commitAllowingStateLoss();
                        isMyAgendaInflated = true;
                    }
                    // While expanded, the drawer is locked, content padding removed and toolbar
                    // hidden; onPanelCollapsed reverses each of these steps.
                    if (getActivity() instanceof BaseNavigationDrawerFragmentActivity) {
                        ((BaseNavigationDrawerFragmentActivity) getActivity()).lockNavDrawer();
                    }
                    ddParentContainer.removeContentFramePadding();
                    toolbar.hide();
                    mSlidingUpPanelView.invalidate();
                    mSlidingUpPanelView.requestLayout();
                }

                @Override
                public void onPanelAnchored(View panel) {
                }

                @Override
                public void onPanelHidden(View panel) {
                }

                @Override
                public void onPanelCollapsed(View panel) {
                    // On collapse the header gets a fixed button color rather than the
                    // slide-scaled primary color.
                    dragPanel.setBackgroundColor(getResources().getColor(R.color.v3_button_color));
                    if (getActivity() instanceof BaseNavigationDrawerFragmentActivity) {
                        ((BaseNavigationDrawerFragmentActivity) getActivity()).unlockNavDrawer();
                    }
                    ddParentContainer.setContentFramePadding();
                    toolbar.show();
                    mSlidingUpPanelView.invalidate();
                    mSlidingUpPanelView.requestLayout();
                }
            });

        } else {
            mSlidingUpPanelView.findViewById(R.id.slider).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both loaders restart on every resume so data changed while paused is shown.
        restartDayLoader();
        getLoaderManager().restartLoader(AGENDA_FILTER_STATUS_LOADER_ID, null, AgendaViewFragment.this);
        if (StringUtils.isNotEmpty(mListId)) {
            // The observer watches only the exact agenda URI of this list, since descendant
            // notification is off, and is skipped when there is no list id.
            getActivity().getContentResolver().registerContentObserver(ItemTable.buildAgendaUri(mListId, null, null), false, mContentObserver);
        }
    }

    /*
     * !USED FOR ANALYTICS PURPOSE
     */
    @Override
    public String getViewTrackerConstant() {
        return "list";
    }


    @Override
    protected void trackFragmentView() {
        if (!StringUtils.isEmpty(mListId)) {
            Metric.Builder.create()
                    .setMetricType(Metric.METRIC_TYPE_PAGE_VIEW)
                    .setIdentifier("list")
                    .setTargetId(mListId)
                    .addMetadata("type", "agenda")
                    .track();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Balances the registration in onResume, so changes while paused do not trigger reloads.
        getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
    }

    private void restartDayLoader() {
        // Observer callbacks may arrive after detach, when getLoaderManager could not be used.
        if (isAdded()) {
            getLoaderManager().restartLoader(DAYS_LOADER_ID, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == DAYS_LOADER_ID) {
            // The days query has one column, which onLoadFinished reads at index 0 as epoch
            // milliseconds.
            return new CursorLoader(getActivity(), ItemTable.buildDaysInAgendaUri(mListId), new String[]{"Days"}, null, null, null);
        }else if (id == AGENDA_FILTER_STATUS_LOADER_ID) {
            return new CursorLoader(getActivity(), ItemTable.buildAgendaFilterStatusUri(mListId), IFilterStatusQuery.PROJECTION, null, null, null);
        }
        return null;
    }

    @SuppressLint("NewApi")
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == DAYS_LOADER_ID) {
            List<Long> startTimes = new ArrayList<Long>();
            // A freshly delivered cursor sits before its first row, so moveToNext visits every
            // row.
            while (data.moveToNext()) {
                Long startTime = data.getLong(0);
                startTimes.add(startTime);
            }
            List<String> days = getDaysListFromDates(startTimes);
            mLoadingIndicator.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
            // List.equals compares element by element, so an unchanged set of days keeps the
            // existing pages and selected page; on a first load with no rows both lists are empty
            // and no adapter is set.
            if (!days.equals(mDays)) {
                mViewPager.setVisibility(View.VISIBLE);
                mPageIndicator.setVisibility(View.VISIBLE);
                mViewPager.setAdapter(new AgendaViewPagerAdapter(getChildFragmentManager(), days));
                mPageIndicator.setViewPager(mViewPager);
                mPageIndicator.notifyDataSetChanged();
                autoScrollToCurrentDay(days);
                mDays = days;
            }
            // The empty view follows whether the latest load produced any days, independent of
            // whether the pager was rebuilt.
            if (days == null || days.isEmpty()) {
                mEmptyView.setVisibility(View.VISIBLE);
            }
        }else if (loader.getId() == AGENDA_FILTER_STATUS_LOADER_ID) {
            // Only the first row of the filter-status result is read.
            if (data.moveToFirst()) {
                boolean hasFilters = data.getInt(IFilterStatusQuery.HAS_FILTERS_INDEX) > 0;
                // The menu is invalidated only when filter availability flips, which re-runs
                // onCreateOptionsMenu to add or drop the filter item.
                if (hasFilters != mFiltersExist) {
                    mFiltersExist = hasFilters;
                    getActivity().supportInvalidateOptionsMenu();
                }
                mIsCurrentlyFiltering = data.getInt(IFilterStatusQuery.IS_FILTERED_INDEX) > 0;
                setFilterSubtitle();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (CloudConfigFileManager.isSettingEnabled(getActivity(), CloudConfigSetting.ENABLE_MY_AGENDA, false)) {
        }
        // The refresh item is inflated only if absent, avoiding a duplicate when another menu
        // already added it.
        if (menu.findItem(R.id.menu_refresh) == null) {
            inflater.inflate(R.menu.refresh_menu_items, menu);
        }
        if (mFiltersExist) {
            inflater.inflate(R.menu.filter_menu, menu);
            menu.findItem(R.id.menu_filter).setVisible(true);
        }
        setFilterSubtitle();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_filter) {
            AgendaFilterDialogFragment filterDialog = AgendaFilterDialogFragment.createInstance(mListId);
            // Targeting this fragment with REQUEST_CODE routes the dialog's result back to
            // onActivityResult here.
            filterDialog.setTargetFragment(this, REQUEST_CODE);
            filterDialog.show(getFragmentManager(), "filter");
        } else if (item.getItemId() == R.id.menu_refresh) {
            // Sync progress and network errors come back through mReceiver, driving mSyncing and
            // the error frame.
            ServerApi.syncData(mReceiver);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Marks the showcase as shown on the first creation, so later instances read it as already
        // shown.
        if (!isShowCaseAlreadyShown) {
            StateManager.keepShowCaseSingleShotShown(getActivity(), AGENDA_SHOWCASE_VIEW);
        }
    }

    public void setFilterSubtitle() {
        if (mIsCurrentlyFiltering) {
            getFlockActionBar().setSubtitle(R.string.filtering_on);
        }else {
            getFlockActionBar().setSubtitle(null);
        }
    }

    /**
     * Picks the first day string that parses to the same calendar day as now, or index 0 when none
     * matches; for days A, B, C with B today, index 1 is selected. Strings that fail to parse are
     * logged and skipped.
     */
    private void autoScrollToCurrentDay(List<String> days) {
        Date now = new Date();
        int selectedIndex = 0;
        for (String dateString : days) {
            try {
                Date date = dateFormat.parse(dateString);
                if (DateUtils.isSameDay(now, date)) {
                    selectedIndex = days.indexOf(dateString);
                    break;
                }
            }catch (Exception e) {
                DDLog.e(TAG, e.getMessage(), e);
            }
        }
        mViewPager.setCurrentItem(selectedIndex, true);
        mPageIndicator.setCurrentItem(selectedIndex);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the filtering subtitle and re-shows the action bar, undoing changes this fragment
        // made to the shared bar.
        getFlockActionBar().setSubtitle(null);
        if (!getFlockActionBar().isShowing()) {
            getFlockActionBar().show();
        }
        // Detaches the receiver implementation so later sync results are not delivered to it.
        mReceiver.clearReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() instanceof BaseNavigationDrawerFragmentActivity) {
            navigationDrawerFragmentActivity = (BaseNavigationDrawerFragmentActivity) getActivity();
        }
    }

    /**
     * Pages are created on demand per position, each from the day string at that position.
     */
    private class AgendaViewPagerAdapter extends FragmentStatePagerAdapter {
        private List<String> days;
        @SuppressLint("SimpleDateFormat")
        private final DateFormat titleFormat = new SimpleDateFormat("EEE, MMM dd");

        public AgendaViewPagerAdapter(FragmentManager fm, List<String> days) {
            super(fm);
            this.days = days;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets the list id, its yyyy-MM-dd day string and this fragment's arguments
            // Bundle.
            return AgendaDayListFragment.createInstance(mListId, days.get(position), getArguments());
        }

        @Override
        public int getCount() {
            return days.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The raw day string is the fallback title; a parsable string is reformatted as short
            // weekday, short month and two-digit day.
            String title = days.get(position);
            try {
                title = titleFormat.format(dateFormat.parse(days.get(position)));
            }catch (ParseException e) {
                DDLog.e(TAG, e.getLocalizedMessage(), e);
            }catch (NullPointerException e) {
                DDLog.e(TAG, e.getLocalizedMessage(), e);
            }
            return title;
        }
    }

    private List<String> getDaysListFromDates(List<Long> dateList) {
        // A local format in Locale.US keeps the digits and layout fixed; it uses the event time
        // zone when set, otherwise the device default.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        if (!StringUtils.isEmpty(mEventTimeZone)) {
            dateFormat.setTimeZone(TimeZone.getTimeZone(mEventTimeZone));
        }
        // A LinkedHashSet drops repeat days while keeping first-seen order, so three items
        // starting on two days yield two entries in cursor order.
        Set<String> daysSet = new LinkedHashSet<String>();
        for (Long epoch : dateList) {
            Date date = new Date(epoch);
            daysSet.add(dateFormat.format(date));
        }
        List<String> days = new ArrayList<String>();
        for (String date : daysSet) {
            days.add(date);
        }
        return days;
    }

    @Override
    public boolean onBackButtonPressed(int key) {
        // While the showcase is visible back is consumed; an expanded panel is collapsed and back
        // consumed; only otherwise does the parent handle it.
        if (!mShowcaseVisible) {
            if (mSlidingUpPanelView != null && mSlidingUpPanelView.isPanelExpanded()) {
                mSlidingUpPanelView.collapsePanel();
            }else {
                return super.onBackButtonPressed(key);
            }
        }
        return true;
    }

    /**
     * Checks if {@link CloudConfigSetting#ENABLE_MY_AGENDA} setting is enabled.
     *
     * @return true if {@link CloudConfigSetting#ENABLE_MY_AGENDA} flag is turned on; else false.
     */
    private boolean isMyAgendaEnabled() {
        // A detached or finishing activity yields false, so the panel stays hidden.
        if (getActivity() != null && !getActivity().isFinishing()) {
            return CloudConfigFileManager.isSettingEnabled(getActivity(), CloudConfigSetting.ENABLE_MY_AGENDA, false);
        }
        return false;
    }

    /**
     * The index constants must follow PROJECTION's column order.
     */
    public interface IFilterStatusQuery {
        String[] PROJECTION = { HAS_FILTERS, IS_FILTERED };
        int HAS_FILTERS_INDEX = 0;
        int IS_FILTERED_INDEX = 1;
    }

}

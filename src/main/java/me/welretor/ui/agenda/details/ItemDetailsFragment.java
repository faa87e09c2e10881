/*
 * Inflates the header views and hands the hero, pager, tab and sticky header ids to
 * StickyTabsFragment, then starts AgendaDetailsLoader once the activity exists. Each LOADED result
 * fills the name, time and place. The pager adapter is built on the first load and rebuilt only
 * when the has-polls flag changes, so reloads triggered by the loader's observer keep the tabs the
 * user sees. mItemId, mPagerAdapter and mTabs come from the base class. A result with any other
 * status only shows a toast and leaves the screen as it was.
 */
package me.welretor.ui.agenda.details;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.lang3.StringUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import me.welretor.R;
import me.welretor.analytics.Metric;
import me.welretor.api.model.Admin;
import me.welretor.api.model.v2.Item;
import me.welretor.api.model.v2.dto.AgendaDTO;
import me.welretor.ui.ItemInfoFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.ui.views.parallexedtabs.StickyPagerAdapter;
import me.welretor.ui.views.parallexedtabs.StickyTabsFragment;
import me.welretor.util.CloudConfigFileManager;

/**
 * Details of a session (or any non-speaker item): a header with the name, time and place over
 * sticky tabs, Info ({@link ItemInfoFragment}) and, when the session has polls, Polls
 * ({@link SessionPollListFragment}).
 */
public class ItemDetailsFragment extends StickyTabsFragment implements LoaderManager.LoaderCallbacks<AgendaDTO> {

    /**
     * The loader id only needs to be unique within this fragment's LoaderManager.
     */
    private static final int DETAILS_LOADER_ID = 1703;

    private TextView mName;
    private TextView mTime;
    private TextView mLocation;
    /**
     * Whether the current adapter has the Polls tab; each new result is compared against it.
     */
    private boolean mHasPolls;

    public static ItemDetailsFragment createInstance(String itemId) {
        return withItemId(new ItemDetailsFragment(), itemId);
    }

    @Override
    public String getViewTrackerConstant() {
        return "item";
    }

    @Override
    protected void trackFragmentView() {
        Metric.Builder.create()
                .setMetricType(Metric.METRIC_TYPE_PAGE_VIEW)
                .setIdentifier(getViewTrackerConstant())
                .setTargetId(mItemId)
                .track();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.item_details, container, false);
        bindStickyTabs(v, R.id.item_details_hero, R.id.item_details_pager, R.id.item_details_tabs,
                R.id.item_details_sticky_header);
        mName = (TextView) v.findViewById(R.id.item_details_name);
        mTime = (TextView) v.findViewById(R.id.item_details_time);
        mLocation = (TextView) v.findViewById(R.id.item_details_location);
        mName.setTextColor(UIUtils.getPrimaryColor(getActivity()));
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader after a configuration change, so its cached DTO is
        // delivered again without a new query.
        getLoaderManager().initLoader(DETAILS_LOADER_ID, null, this);
    }

    @Override
    public Loader<AgendaDTO> onCreateLoader(int id, Bundle args) {
        return new AgendaDetailsLoader(getActivity(), mItemId);
    }

    @Override
    public void onLoadFinished(Loader<AgendaDTO> loader, AgendaDTO dto) {
        // Results can arrive after the fragment is detached or its view destroyed, when the header
        // views can no longer be updated.
        if (!isAdded() || getView() == null) {
            return;
        }
        // Covers a null result as well as the ERROR and NOT_FOUND statuses from the loader.
        if (dto == null || dto.getQueryStatus() != AgendaDTO.LOADED) {
            Toast.makeText(getActivity(), R.string.unable_to_get_data, Toast.LENGTH_SHORT).show();
            return;
        }
        Item item = dto.getItem();
        mName.setText(item.getName());
        mTime.setText(formatTime(item));
        // The time row is hidden for items without timings, whatever text formatTime produced.
        mTime.setVisibility(item.hasItemTimings() ? View.VISIBLE : View.GONE);
        if (StringUtils.isNotBlank(item.getLocation())) {
            mLocation.setVisibility(View.VISIBLE);
            mLocation.setText(item.getLocation());
        } else {
            mLocation.setVisibility(View.GONE);
        }
        // For example, a first load without polls builds a single Info tab. If a later reload
        // finds polls, a new adapter with Info and Polls replaces it and the tab strip is told to
        // redraw.
        if (mPagerAdapter == null || mHasPolls != dto.hasPolls()) {
            mHasPolls = dto.hasPolls();
            setPagerAdapter(new DetailsPagerAdapter(getChildFragmentManager(), mHasPolls));
            mTabs.notifyDataSetChanged();
        }
    }

    private String formatTime(Item item) {
        // With no start date there is nothing to show, so the text is empty.
        if (item.getStartDate() == null) {
            return "";
        }
        DateFormat dayFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        Admin admin = CloudConfigFileManager.getEventConfig(getActivity());
        // When the event config names a time zone, times are shown in that zone; otherwise the
        // formats keep the device's default zone.
        if (admin != null && StringUtils.isNotEmpty(admin.getTimeZone())) {
            dayFormat.setTimeZone(TimeZone.getTimeZone(admin.getTimeZone()));
            timeFormat.setTimeZone(TimeZone.getTimeZone(admin.getTimeZone()));
        }
        // The result reads as the medium date, a comma, and the short start time, with " - " and
        // the end time appended when there is an end date. The end shows only its time, never its
        // day.
        String text = dayFormat.format(item.getStartDate()) + ", " + timeFormat.format(item.getStartDate());
        if (item.getEndDate() != null) {
            text += " - " + timeFormat.format(item.getEndDate());
        }
        return text;
    }

    @Override
    public void onLoaderReset(Loader<AgendaDTO> loader) {
    }

    /**
     * All pages are created in the constructor, so position 0 is always Info and position 1 is
     * Polls when it exists.
     */
    private class DetailsPagerAdapter extends StickyPagerAdapter {

        private final List<Fragment> mPages = new ArrayList<Fragment>();
        private final List<String> mTitles = new ArrayList<String>();

        DetailsPagerAdapter(FragmentManager fm, boolean hasPolls) {
            super(fm, ItemDetailsFragment.this);
            mPages.add(ItemInfoFragment.createInstance(mItemId));
            mTitles.add(getString(R.string.info));
            if (hasPolls) {
                mPages.add(SessionPollListFragment.createInstance(mItemId));
                mTitles.add(getString(R.string.polls));
            }
        }

        @Override
        protected Fragment getPagerFragment(int position) {
            return mPages.get(position);
        }

        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }
    }
}

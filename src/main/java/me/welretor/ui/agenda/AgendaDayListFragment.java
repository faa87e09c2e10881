/*
 * Builds one day page of the agenda. The arguments carry the list id and a day string; the loader
 * turns that day into a start and end instant in the event time zone and queries the list's agenda
 * URI for that window. Rows are shown through AgendaCursorAdapter, and the parent class handles
 * taps and the loaded cursor.
 */
package me.welretor.ui.agenda;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import org.apache.commons.lang3.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import me.welretor.R;
import me.welretor.api.model.Admin;
import me.welretor.db.tables.ItemTable;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

/**
 * One page of the agenda pager: the sessions of one agenda list that start on one event day
 * ("yyyy-MM-dd" in the event time zone). A tap opens the session's details.
 */
public class AgendaDayListFragment extends AgendaListFragment {

    private static final String TAG = LogUtils.getTag(AgendaDayListFragment.class);
    private static final String DAY_KEY = "DAY";
    private static final int AGENDA_DAY_LOADER_ID = 125;

    private String mListId;
    private String mDay;

    /**
     * The parent's arguments (list id and title) are copied, and the day is added.
     */
    public static Fragment createInstance(String listId, String day, Bundle parentArgs) {
        AgendaDayListFragment fragment = new AgendaDayListFragment();
        // A copy, so removing the title below leaves the parent's bundle unchanged.
        Bundle args = parentArgs != null ? new Bundle(parentArgs) : new Bundle();
        args.putString(ARGS, listId);
        args.putString(DAY_KEY, day);
        // The title belongs to the agenda screen; a page must not set it again on resume.
        args.remove(TITLE_KEY);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListId = getArguments().getString(ARGS);
        mDay = getArguments().getString(DAY_KEY);
    }

    @Override
    public int getViewIdToInflate() {
        return R.layout.agenda_day_list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new AgendaCursorAdapter(getActivity(), null, "agenda");
        setListAdapter(mAdapter);
        // The list stays hidden, with no empty text, until the first load; onLoadFinished then
        // shows it only if rows came back.
        setListShown(false);
        setEmptyText("");
        getLoaderManager().initLoader(AGENDA_DAY_LOADER_ID, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Date from = null;
        Date to = null;
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Admin admin = CloudConfigFileManager.getEventConfig(getActivity());
        // The event time zone from the config wins; without one, the day is read in the device
        // zone.
        TimeZone timeZone = TimeZone.getDefault();
        if (admin != null && StringUtils.isNotEmpty(admin.getTimeZone())) {
            timeZone = TimeZone.getTimeZone(admin.getTimeZone());
        }
        dayFormat.setTimeZone(timeZone);
        try {
            // from is midnight at the start of that day in the chosen zone, and to is midnight of
            // the next day. Adding one calendar day in the same zone keeps the window to one local
            // day, so across a daylight-saving change it spans 23 or 25 hours rather than a fixed
            // 24.
            from = dayFormat.parse(mDay);
            Calendar calendar = Calendar.getInstance(timeZone);
            calendar.setTime(from);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            to = calendar.getTime();
        } catch (ParseException e) {
            DDLog.e(TAG, e.getMessage(), e);
        }
        return new CursorLoader(getActivity(), ItemTable.buildAgendaUri(mListId, from, to),
                UtilCursor.IItemsQuery.PROJECTION, null, null, null);
    }

    @Override
    protected int getEmptyTextId() {
        return R.string.nothing_here_;
    }
}

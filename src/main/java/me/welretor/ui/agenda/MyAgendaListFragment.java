/*
 * Lists the bookmarked sessions with a loader sorted by start time and wires an "add to calendar"
 * button. That button checks the calendar permissions, picks the first calendar the provider
 * returns, reads the same user agenda URI, and applies a batch of event inserts built by this
 * package's CalendarContract helper. Platform calendar classes are written with full package names
 * because the unqualified CalendarContract here means that helper.
 */
package me.welretor.ui.agenda;

import android.Manifest;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;

import me.welretor.R;
import me.welretor.db.tables.ItemTable;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.DDLog;

/**
 * The user's bookmarked sessions (those with a start time), in time order. Shown in the agenda's
 * sliding "My Agenda" panel; it follows bookmarks made anywhere because it reloads on changes of
 * the items. "Add to calendar" copies the sessions into the device's calendar.
 */
public class MyAgendaListFragment extends AgendaListFragment {

    /**
     * A loader id distinct from the day list's 125, and the request code sent with the permission
     * request.
     */
    private static final int MY_AGENDA_LOADER_ID = 126;
    private static final int CALENDAR_PERMISSION_REQUEST = 127;

    @Override
    public int getViewIdToInflate() {
        return R.layout.my_agenda_list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The button is looked up in the view returned by the parent's onCreateView.
        view.findViewById(R.id.my_agenda_add_to_calendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCalendar();
            }
        });
        return view;
    }

    /**
     * Inserts the My Agenda sessions as events of the device's first calendar, after asking for
     * the calendar permissions when they are not granted yet.
     */
    private void addToCalendar() {
        // If either permission is missing, both are requested and the method returns; events are
        // inserted only on a tap made once both are granted.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, CALENDAR_PERMISSION_REQUEST);
            return;
        }
        String calendarId = null;
        Cursor calendars = getActivity().getContentResolver().query(android.provider.CalendarContract.Calendars.CONTENT_URI,
                CalendarContract.ICalendarQuery.PROJECTION, null, null, null);
        if (calendars != null) {
            try {
                // The calendars query has no selection or order, so the id comes from whichever
                // row the provider lists first.
                if (calendars.moveToFirst()) {
                    calendarId = calendars.getString(CalendarContract.ICalendarQuery._ID);
                }
            } finally {
                calendars.close();
            }
        }
        // A device with no calendar gets a toast before any session is read.
        if (calendarId == null) {
            Toast.makeText(getActivity(), R.string.no_calendar, Toast.LENGTH_SHORT).show();
            return;
        }
        Cursor sessions = getActivity().getContentResolver().query(ItemTable.buildAllUserAgendaUri(),
                UtilCursor.IAgendaQuery.PROJECTION, null, null, null);
        if (sessions == null) {
            return;
        }
        try {
            // With no bookmarked sessions nothing is inserted and no toast is shown; the finally
            // block still closes the cursor.
            if (sessions.getCount() == 0) {
                return;
            }
            ArrayList<android.content.ContentProviderOperation> operations =
                    CalendarContract.getCalendarEventInsertOperationBatch(sessions, calendarId);
            // The toast count is the number of operations in the batch. Exceptions from the batch
            // are only logged, so a failure shows the user no message.
            getActivity().getContentResolver().applyBatch(android.provider.CalendarContract.AUTHORITY, operations);
            Toast.makeText(getActivity(), getString(R.string.added_to_calendar, operations.size()), Toast.LENGTH_SHORT).show();
        } catch (RemoteException e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
        } catch (OperationApplicationException e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
        } finally {
            sessions.close();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Unlike the day pages, the list is not hidden before the first load.
        mAdapter = new AgendaCursorAdapter(getActivity(), null, "myagenda");
        setListAdapter(mAdapter);
        getLoaderManager().initLoader(MY_AGENDA_LOADER_ID, null, this);
    }

    @Override
    public String getViewTrackerConstant() {
        return "myagenda";
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Ordered by the items table's start date, earliest first.
        return new CursorLoader(getActivity(), ItemTable.buildAllUserAgendaUri(),
                UtilCursor.IItemsQuery.PROJECTION, null, null, "items." + ItemTable.ItemColumns.START_DATE + " ASC");
    }

    @Override
    protected int getEmptyTextId() {
        return R.string.my_agenda_empty;
    }
}

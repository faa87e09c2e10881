/*
 * Shows a multi-choice dialog of one agenda list's filters, read from the filter table sorted by
 * name, with group rows skipped. Three parallel structures share one index: mFilterIds, the names
 * shown, and mSelected, which the checkboxes update as the user taps. Apply writes each flag back,
 * Clear unchecks all and writes, and Cancel leaves the table untouched. After a write, the agenda
 * and filter status URIs are notified, a metric with the number of selected filters is sent, and
 * the target fragment is called back.
 */
package me.welretor.ui.agenda;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.Metric;
import me.welretor.db.tables.FilterTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.ui.itemlists.UtilCursor;

/**
 * Lets the user pick which filters of an agenda list to show. The choice is stored in the filter
 * table (filter_is_selected) and the agenda and its filter status are told to reload; the target
 * fragment then gets onActivityResult with Activity.RESULT_OK.
 */
public class AgendaFilterDialogFragment extends DialogFragment {

    /**
     * Argument key holding the agenda list id.
     */
    private static final String LIST_ID_KEY = "ARGS";

    private String mListId;
    /**
     * Index i here, the dialog's item i and mSelected[i] all refer to the same filter, which
     * saveSelection relies on.
     */
    private final List<String> mFilterIds = new ArrayList<String>();
    private boolean[] mSelected;

    public static AgendaFilterDialogFragment createInstance(String listId) {
        AgendaFilterDialogFragment fragment = new AgendaFilterDialogFragment();
        Bundle args = new Bundle();
        args.putString(LIST_ID_KEY, listId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mListId = getArguments().getString(LIST_ID_KEY);
        List<String> names = new ArrayList<String>();
        List<Boolean> selected = new ArrayList<Boolean>();
        Cursor cursor = getActivity().getContentResolver().query(FilterTable.buildFiltersForListUri(mListId),
                UtilCursor.IFilterQuery.PROJECTION, null, null, FilterTable.FilterColumns.FILTER_NAME);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Group rows only name a group; the user picks filters.
                    if (cursor.getInt(UtilCursor.IFilterQuery.IS_GROUP) == 0) {
                        mFilterIds.add(cursor.getString(UtilCursor.IFilterQuery.FILTER_ID));
                        names.add(cursor.getString(UtilCursor.IFilterQuery.FILTER_NAME));
                        // Any positive value in the selected column counts as checked.
                        selected.add(cursor.getInt(UtilCursor.IFilterQuery.IS_SELECTED) > 0);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        // Copied to a primitive array because setMultiChoiceItems takes boolean[]; the dialog
        // starts from these checks and the listener writes back into the same array.
        mSelected = new boolean[selected.size()];
        for (int i = 0; i < mSelected.length; i++) {
            mSelected[i] = selected.get(i);
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.filter)
                .setMultiChoiceItems(names.toArray(new String[names.size()]), mSelected,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                mSelected[which] = isChecked;
                            }
                        })
                .setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveSelection();
                    }
                })
                .setNeutralButton(R.string.clear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the stored flags are cleared; the table is then written at once
                        // with every filter unselected.
                        for (int i = 0; i < mSelected.length; i++) {
                            mSelected[i] = false;
                        }
                        saveSelection();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private void saveSelection() {
        ContentResolver resolver = getActivity().getContentResolver();
        int count = 0;
        for (int i = 0; i < mFilterIds.size(); i++) {
            ContentValues values = new ContentValues();
            values.put(FilterTable.FilterColumns.FILTER_IS_SELECTED, mSelected[i] ? 1 : 0);
            // The where clause also requires this list id and a non-group row, so a filter id is
            // updated only within the current list.
            resolver.update(FilterTable.buildFilterUri(mFilterIds.get(i)), values,
                    FilterTable.FilterColumns.FILTER_ID + " = ? AND " + FilterTable.FilterColumns.LIST_ID + " = ? AND "
                            + FilterTable.FilterColumns.FILTER_IS_GROUP + " = 0",
                    new String[]{mFilterIds.get(i), mListId});
            // count ends as the number of checked filters, e.g. 2 when two of five are ticked, and
            // becomes the metric's numfilters.
            if (mSelected[i]) {
                count++;
            }
        }
        // Notifies whatever watches this list's filter status and its unbounded agenda URI, so
        // they can re-query with the new selection.
        resolver.notifyChange(ItemTable.buildAgendaFilterStatusUri(mListId), null);
        resolver.notifyChange(ItemTable.buildAgendaUri(mListId, null, null), null);
        Metric.Builder.create()
                .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                .setIdentifier("agendafilterbutton")
                .setTargetId(mListId)
                .addMetadata("numfilters", count)
                .track();
        // Without a target fragment the change is still saved; only the callback is skipped.
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
        }
    }
}

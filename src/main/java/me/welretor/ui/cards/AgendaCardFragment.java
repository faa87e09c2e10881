/*
 * The item ids come from the arguments. If the list is empty, the card only shows its empty text.
 * Otherwise a CursorLoader queries those items ordered by start date. Each delivered cursor
 * rebuilds the rows of a LinearLayout from AgendaCursorAdapter views, so the adapter serves only
 * to make rows and to map positions to items. Each row opens its own item's details.
 */
package me.welretor.ui.cards;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.welretor.R;
import me.welretor.api.model.v2.Item;
import me.welretor.db.tables.ItemTable;
import me.welretor.ui.agenda.AgendaCursorAdapter;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

/**
 * A card listing the given sessions in time order, with the agenda's rows (time, name, place,
 * bookmark); a tap opens the session. Used for a speaker's sessions.
 */
public class AgendaCardFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Key for the id list in the argument bundle.
     */
    private static final String IDS_KEY = "ARGS";
    private static final int AGENDA_CARD_LOADER_ID = 1602;

    private ArrayList<String> mItemIds;
    private LinearLayout mRows;
    private TextView mEmptyText;
    private AgendaCursorAdapter mAdapter;

    public static AgendaCardFragment createInstance(ArrayList<String> itemIds) {
        AgendaCardFragment fragment = new AgendaCardFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(IDS_KEY, itemIds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments exist only when the fragment was made through createInstance; a missing
        // list falls back to empty.
        mItemIds = getArguments().getStringArrayList(IDS_KEY);
        if (mItemIds == null) {
            mItemIds = new ArrayList<String>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.agenda_card, container, false);
        mRows = (LinearLayout) v.findViewById(R.id.agenda_card_rows);
        mEmptyText = (TextView) v.findViewById(R.id.agenda_card_empty);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created before the loader starts because onLoadFinished uses it.
        mAdapter = new AgendaCursorAdapter(getActivity(), null, "speaker");
        // No ids means no query at all; the empty text is shown straight away.
        if (mItemIds.isEmpty()) {
            mEmptyText.setVisibility(View.VISIBLE);
        } else {
            getLoaderManager().initLoader(AGENDA_CARD_LOADER_ID, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Ids with no stored item return no row, so the card can show fewer rows than ids.
        return new CursorLoader(getActivity(), ItemTable.buildItemsForIdsUri(mItemIds),
                UtilCursor.IItemsQuery.PROJECTION, null, null, "items." + ItemTable.ItemColumns.START_DATE + " ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor does not close the old cursor, which the CursorLoader owns and closes itself.
        mAdapter.swapCursor(data);
        // Every delivery, including a reload after the data changes, rebuilds all rows from
        // scratch.
        mRows.removeAllViews();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View row = mAdapter.getView(i, null, mRows);
            // The item is read per position and captured, so each listener opens its own row's id.
            final Item item = mAdapter.getItemAt(i);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(ItemDetailsFragmentActivity.createItemDetailsIntent(item.getId(), getActivity()));
                }
            });
            mRows.addView(row);
        }
        // Also covers a query where none of the ids matched a stored item.
        mEmptyText.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter drops its cursor before the loader closes it; rows already built stay on
        // screen.
        mAdapter.swapCursor(null);
    }
}

package me.welretor.ui.agenda;

import android.database.Cursor;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AbsListView;

import me.welretor.api.model.v2.Item;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

/**
 * A list of agenda rows fed by one cursor loader (a day of the agenda, or My Agenda); a tap opens
 * the session's details.
 */
public abstract class AgendaListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Subclasses must set this in onActivityCreated before starting their loader; every callback
     * below uses it.
     */
    protected AgendaCursorAdapter mAdapter;

    /**
     * The text shown when the list has no sessions.
     */
    protected abstract int getEmptyTextId();

    @Override
    public void onListItemClick(AbsListView l, View v, int position, long id) {
        // Nothing opens when the position has no row.
        Item item = mAdapter.getItemAt(position);
        if (item != null) {
            startActivity(ItemDetailsFragmentActivity.createItemDetailsIntent(item.getId(), getActivity()));
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
        // A null or empty cursor shows the subclass's empty text; any rows clear it and show the
        // list.
        boolean hasRows = data != null && data.getCount() > 0;
        setEmptyText(hasRows ? "" : getString(getEmptyTextId()));
        setListShown(hasRows);
        // mLoadingView may be null, and then there is nothing to hide.
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // swapCursor returns the old cursor without closing it, and the loader owns and closes it.
        // This only drops the adapter's reference.
        mAdapter.swapCursor(null);
    }
}

/*
 * Runs a list fed by a cursor loader. onCreate reads the arguments and builds the adapter,
 * onCreateView places an empty view beside the list, and onActivityCreated attaches the adapter
 * and starts the loader; each finished cursor is then swapped into the adapter. The nested adapter
 * has no row logic of its own: it calls back into the fragment through mRowBinder to create and
 * bind rows, so that field is set before the first row is made. With sections on, each row is
 * wrapped with a letter header that shows only where a new letter begins.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.ui.BaseListFragment;

import org.apache.commons.lang3.StringUtils;

/**
 * A list (or grid) of rows read from the local provider with one cursor loader. Subclasses give
 * the loader, the row views and what a tap does; this class reads the host's arguments, starts
 * the loader, puts an empty view (with R.id.empty_list_textview) under the list and sends the
 * search menu item to goSearch().
 */
public abstract class AbstractListView extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Built once in onCreate and kept for the life of the fragment, so it survives the list view
     * being recreated.
     */
    private CursorAdapter mAdapter;

    /**
     * Called from onCreateLoader with the id given to initLoader or restartLoader; the id tells a
     * subclass which query to build.
     */
    protected abstract CursorLoader createCursorLoader(int loaderId, Bundle args);

    /**
     * Runs in onCreate before the adapter is made, so the values it reads can feed
     * getHeaderLayout, getGroupColumn and isSectionEnabled.
     */
    protected abstract void getIntentArgs();

    protected abstract int getLoaderIndentifier();

    protected abstract void triggerDataSync();

    protected abstract void goSearch();

    protected abstract boolean isSearch();

    /**
     * Cursor column index whose first letter names the section; it is read only when sections are
     * on.
     */
    protected abstract int getGroupColumn();

    /**
     * Layout id of the section header. A value of 0 turns sections off, whatever isSectionEnabled
     * returns.
     */
    protected abstract int getHeaderLayout();

    protected boolean isSectionEnabled() {
        return false;
    }

    /**
     * The default row is the platform's one-line text item. getViewImpl does nothing by default,
     * so these rows stay blank unless a subclass binds them.
     */
    protected View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    protected void getViewImpl(View view, Context context, Cursor cursor) {
    }

    protected void onItemSelection(AbsListView list, View view, int position, long id) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        getIntentArgs();
        mAdapter = createCursorAdapter();
        // Only the nested adapter calls back into this fragment. An adapter returned by an
        // overridden createCursorAdapter binds its own rows.
        if (mAdapter instanceof CustomCursorAdapter) {
            ((CustomCursorAdapter) mAdapter).mRowBinder = this;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        AbsListView list = getAbsListView();
        // The empty view goes into the list's parent so it can take the list's place. If the
        // parent is not a ViewGroup, no empty view is set.
        if (list.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) list.getParent();
            View emptyView = inflater.inflate(R.layout.empty_list_view, parent, false);
            parent.addView(emptyView);
            list.setEmptyView(emptyView);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(mAdapter);
        // initLoader reuses a loader that already exists under this id, for example after a
        // configuration change, and delivers its last cursor instead of querying again.
        getLoaderManager().initLoader(getLoaderIndentifier(), null, this);
    }

    /**
     * The intent of the host activity.
     */
    public Intent getIntent() {
        return getActivity().getIntent();
    }

    public CursorAdapter getAbstractAdapter() {
        return mAdapter;
    }

    public Cursor getCursor() {
        // Returns null until onCreate has built the adapter. createCursorAdapter calls this at
        // exactly that point, so a new adapter starts without a cursor until the loader delivers
        // one.
        return mAdapter == null ? null : mAdapter.getCursor();
    }

    protected CursorAdapter createCursorAdapter() {
        return new CustomCursorAdapter(getActivity(), getCursor(), getHeaderLayout(), getGroupColumn(), isSectionEnabled());
    }

    @Override
    public void onListItemClick(AbsListView l, View v, int position, long id) {
        onItemSelection(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_search) {
            goSearch();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return createCursorLoader(id, args);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A cursor that arrives after the fragment is detached is not used. swapCursor does not
        // close the old cursor; closing it is left to the loader, which owns it.
        if (isAdded() && mAdapter != null) {
            mAdapter.swapCursor(cursor);
            setListShown(true);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The reference is dropped here because the loader is about to close this cursor.
        if (mAdapter != null) {
            mAdapter.swapCursor(null);
        }
    }

    /**
     * Cursor adapter whose rows are made by the list fragment that uses it. With sections on, a
     * row whose group column starts with another letter than the row before it gets a header
     * (headerLayout, its text view showing the letter) above it.
     */
    public static class CustomCursorAdapter extends CursorAdapter {

        private final int mHeaderLayout;
        private final int mGroupColumn;
        private final boolean mSectionEnabled;
        AbstractListView mRowBinder;

        public CustomCursorAdapter(Context context, Cursor cursor, int headerLayout, int groupColumn, boolean sectionEnabled) {
            // Flags 0 means the adapter registers no content observer of its own; new data arrives
            // only through the loader.
            super(context, cursor, 0);
            mHeaderLayout = headerLayout;
            mGroupColumn = groupColumn;
            // Sections need a header layout, so a layout id of 0 turns them off even when they are
            // requested.
            mSectionEnabled = sectionEnabled && headerLayout != 0;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // The row's own view comes from the fragment. With sections on, it is wrapped under a
            // header so that bindView can show or hide that header.
            View row = mRowBinder.newViewImpl(context, cursor, parent);
            if (!mSectionEnabled) {
                return row;
            }
            SectionRow sectionRow = new SectionRow(context);
            sectionRow.header = LayoutInflater.from(context).inflate(mHeaderLayout, sectionRow, false);
            sectionRow.row = row;
            sectionRow.addView(sectionRow.header);
            sectionRow.addView(row);
            return sectionRow;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            if (view instanceof SectionRow) {
                SectionRow sectionRow = (SectionRow) view;
                String section = getSection(cursor);
                boolean newSection = true;
                // Compares this row's section with the previous row's: moveToPrevious then
                // moveToNext puts the cursor back on this row. On the first row, moveToPrevious
                // fails and leaves the cursor before the start, so moveToFirst puts it back.
                // Example: names Alpha, apple, Beta give sections A, A, B, so headers show only on
                // rows 0 and 2.
                if (cursor.moveToPrevious()) {
                    newSection = !section.equals(getSection(cursor));
                    cursor.moveToNext();
                } else {
                    cursor.moveToFirst();
                }
                sectionRow.header.setVisibility(newSection ? View.VISIBLE : View.GONE);
                // Only a TextView header gets the letter; any other header layout is only shown or
                // hidden.
                if (sectionRow.header instanceof TextView) {
                    ((TextView) sectionRow.header).setText(section);
                }
                mRowBinder.getViewImpl(sectionRow.row, context, cursor);
            } else {
                mRowBinder.getViewImpl(view, context, cursor);
            }
        }

        private String getSection(Cursor cursor) {
            String value = cursor.getString(mGroupColumn);
            // Null and empty values both fall into the "" section, so such rows share one header
            // with blank text. Uppercasing puts "apple" and "Alpha" in the same section.
            return StringUtils.isEmpty(value) ? "" : value.substring(0, 1).toUpperCase();
        }
    }

    /**
     * Vertical wrapper that holds the header above the real row. It keeps a reference to both, so
     * bindView can reach them without lookups.
     */
    private static class SectionRow extends android.widget.LinearLayout {
        View header;
        View row;

        SectionRow(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }
    }
}

package me.welretor.views;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.welretor.R;

/**
 * Cursor adapter for navigation entries: the rows of the side navigation drawer, or the action
 * bar's list navigation (spinner). Each row shows one cursor column as its title.
 */
public class MainNavigationCursorAdapter extends CursorAdapter implements ActionBar.OnNavigationListener {

    /** Column of the list cursor (UtilCursor-style projection _id, list_id, name ...) shown as title. */
    private static final int DEFAULT_TITLE_COLUMN = 2;

    private final boolean mIsSideNavigation;

    /**
     * @param isSideNavigation true for the drawer rows, false for the action bar spinner.
     */
    public MainNavigationCursorAdapter(Context context, Cursor cursor, int flags, boolean isSideNavigation) {
        super(context, cursor, flags);
        mIsSideNavigation = isSideNavigation;
    }

    /**
     * Index of the column that holds the entry's title.
     */
    public int getCursorColumnToDisplayAsTitle() {
        // bindView reads the title column through this method, so a subclass can override it to
        // show another column.
        return DEFAULT_TITLE_COLUMN;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Both layouts must contain a TextView with the id android.R.id.text1, which bindView
        // fills.
        int layout = mIsSideNavigation ? R.layout.navigation_drawer_item : android.R.layout.simple_spinner_item;
        return LayoutInflater.from(context).inflate(layout, parent, false);
    }

    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        // The drawer rows use the same layout for their drop-down.
        int layout = mIsSideNavigation ? R.layout.navigation_drawer_item : android.R.layout.simple_spinner_dropdown_item;
        return LayoutInflater.from(context).inflate(layout, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView title = (TextView) view.findViewById(android.R.id.text1);
        // CursorAdapter moves the cursor to the row before calling bindView.
        title.setText(cursor.getString(getCursorColumnToDisplayAsTitle()));
    }

    /**
     * Action bar list navigation; subclasses that serve as the spinner's listener override it.
     */
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // Returning false reports the selection as not handled.
        return false;
    }
}

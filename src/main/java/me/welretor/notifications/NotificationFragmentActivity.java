/*
 * The list is fed by a CursorLoader on the notifications provider URI, and the loader callbacks
 * swap the adapter's cursor in and out. A click reads the route from that same cursor by column
 * index, so the click handler depends on the order of PROJECTION. Marking everything seen happens
 * once per onCreate, after the loader is started.
 */
package me.welretor.notifications;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.db.tables.NotificationsTable;

import org.apache.commons.lang3.StringUtils;

/**
 * The current user's notifications, newest first: the message and who it came from. Opening the
 * screen marks them all seen (the bell goes back to 0); a tap follows the notification's route.
 */
public class NotificationFragmentActivity extends BaseFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * This id only needs to be unique within this activity's LoaderManager.
     */
    private static final int NOTIFICATIONS_LOADER = 209;
    /**
     * SimpleCursorAdapter needs a column named exactly _id, hence the alias. Index 3 must stay the
     * route, because onItemClick reads it by position. In SQLite, || with a NULL gives NULL: "Ann"
     * and "Lee" give "Ann Lee", but a missing first or last name leaves the source blank.
     */
    private static final String[] PROJECTION = {
            "notifications._id AS _id",
            NotificationsTable.NotificationsColumns.NOTIFICATION_MESSAGE,
            "first_name || ' ' || last_name AS source_name",
            NotificationsTable.NotificationsColumns.NOTIFICATION_ROUTE
    };

    private SimpleCursorAdapter mAdapter;

    public static Intent createIntent(Context context) {
        return new Intent(context, NotificationFragmentActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifications);
        showUpToFinish();
        setTitle(R.string.notifications);
        ListView listView = (ListView) findViewById(R.id.notifications_list);
        listView.setEmptyView(findViewById(R.id.notifications_empty));
        // The adapter starts with no cursor and waits for onLoadFinished. Flags 0 means the
        // adapter never requeries on its own; updates come from the loader.
        mAdapter = new SimpleCursorAdapter(this, R.layout.notification_list_item, null,
                new String[]{NotificationsTable.NotificationsColumns.NOTIFICATION_MESSAGE, "source_name"},
                new int[]{R.id.notification_list_item_message, R.id.notification_list_item_source}, 0);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor cursor = mAdapter.getCursor();
                // moveToPosition fails if the cursor changed since the row was drawn, and the tap
                // is then ignored.
                if (cursor != null && cursor.moveToPosition(position)) {
                    String route = cursor.getString(3);
                    // Blank routes are skipped. A route that RouteHelper cannot map gives null,
                    // and the tap then does nothing.
                    if (StringUtils.isNotBlank(route)) {
                        Intent intent = RouteHelper.getIntentFromRoute(route, NotificationFragmentActivity.this, null);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        // After a configuration change, initLoader reuses the existing loader and its data instead
        // of querying again.
        getSupportLoaderManager().initLoader(NOTIFICATIONS_LOADER, null, this);
        // This also runs when the activity is recreated, and through getNotificationCount it posts
        // a fresh count event.
        new NotificationsManager(this).markAllSeen();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No selection or sort order is passed, so rows and their order are whatever the provider
        // returns for this URI.
        return new CursorLoader(this, NotificationsTable.CONTENT_URI, PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor does not close the old cursor; the loader owns it and closes it.
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the cursor.
        mAdapter.swapCursor(null);
    }
}

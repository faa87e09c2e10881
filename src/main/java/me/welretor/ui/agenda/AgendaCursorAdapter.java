/*
 * Binds agenda rows from a cursor, building an Item per row to fill the time range, name and
 * location, and drawing the bookmark icon from the user context cache. Times use one short time
 * format set to the event time zone from the cloud config when one is given. Tapping the bookmark
 * flips the icon at once, logs a metric and queues a background job that stores the change.
 * getItemAt lets list fragments map a tapped position back to its Item.
 */
package me.welretor.ui.agenda;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import java.text.DateFormat;
import java.util.TimeZone;

import javax.inject.Inject;

import me.welretor.R;
import me.welretor.WelreTorApplication;
import me.welretor.analytics.Metric;
import me.welretor.api.model.Admin;
import me.welretor.api.model.v2.Item;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.job.ApiJobManager;
import me.welretor.job.BookMarkerJob;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;

/**
 * Rows of an agenda list (one day of an agenda, or My Agenda): start and end time in the event
 * time zone, name, location, and a bookmark toggle that queues a {@link BookMarkerJob}.
 * The cursor must be queried with UtilCursor.IItemsQuery.PROJECTION.
 */
public class AgendaCursorAdapter extends CursorAdapter {

    /**
     * Filled by the application's injector in the constructor; it must be set before any bookmark
     * tap.
     */
    @Inject
    ApiJobManager mApiJobManager;

    /**
     * One instance shared by all rows, in the locale's short time style.
     */
    private final DateFormat mTimeFormat;
    /**
     * Sent as the "view" metadata of the bookmark metric, so the same adapter reports which screen
     * the tap came from.
     */
    private final String mTrackerView;

    public AgendaCursorAdapter(Context context, Cursor cursor, String trackerView) {
        super(context, cursor, 0);
        WelreTorApplication.getInstance().inject(this);
        mTrackerView = trackerView;
        mTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        Admin admin = CloudConfigFileManager.getEventConfig(context);
        // Without a config, or with an empty zone id, the device's default zone stays in effect.
        if (admin != null && StringUtils.isNotEmpty(admin.getTimeZone())) {
            mTimeFormat.setTimeZone(TimeZone.getTimeZone(admin.getTimeZone()));
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.agenda_list_item, parent, false);
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        final Item item = new Item(cursor, false);
        TextView time = (TextView) view.findViewById(R.id.agenda_item_time);
        TextView name = (TextView) view.findViewById(R.id.agenda_item_name);
        TextView location = (TextView) view.findViewById(R.id.agenda_item_location);
        final ImageView bookmark = (ImageView) view.findViewById(R.id.agenda_item_bookmark);

        // A row with no start date shows an empty time even if it has an end date. For a start at
        // 9:00 and an end at 10:30 in an English (US) locale, the text reads "9:00 AM - 10:30 AM".
        String timeText = "";
        if (item.getStartDate() != null) {
            timeText = mTimeFormat.format(item.getStartDate());
            if (item.getEndDate() != null) {
                timeText += " - " + mTimeFormat.format(item.getEndDate());
            }
        }
        time.setText(timeText);
        name.setText(item.getName());
        if (StringUtils.isNotBlank(item.getLocation())) {
            location.setVisibility(View.VISIBLE);
            location.setText(item.getLocation());
        } else {
            location.setVisibility(View.GONE);
        }

        // The icon follows the cache at bind time, so a recycled view is redrawn for its new item.
        bindBookmark(context, bookmark, UserContextCacheImpl.getInstance().isFavorite(item.getId()));
        bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read from the cache at tap time, not taken from the value used when the row was
                // bound.
                boolean wasFavorite = UserContextCacheImpl.getInstance().isFavorite(item.getId());
                Metric.Builder.create()
                        .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                        .setIdentifier("bookmarkbutton")
                        .setTargetId(item.getId())
                        .addMetadata("view", mTrackerView)
                        .addMetadata("bookmarked", String.valueOf(!wasFavorite))
                        .track();
                // Shown at once; the job's onAdded stores the same state and a server error
                // reverts it (the cursor reloads then).
                bindBookmark(context, bookmark, !wasFavorite);
                mApiJobManager.addJobInBackground(new BookMarkerJob(item));
            }
        });
    }

    /**
     * Favorites get the filled icon tinted with the app's primary color and a "remove"
     * description; others get the plain add icon. The selected state is set to match either way.
     */
    private void bindBookmark(Context context, ImageView bookmark, boolean isFavorite) {
        if (isFavorite) {
            bookmark.setImageDrawable(UIUtils.colorImageDrawables(R.drawable.session_added, context, UIUtils.getPrimaryColor(context)));
            bookmark.setContentDescription(context.getString(R.string.remove_from_my_agenda));
        } else {
            bookmark.setImageResource(R.drawable.session_add);
            bookmark.setContentDescription(context.getString(R.string.add_to_my_agenda));
        }
        bookmark.setSelected(isFavorite);
    }

    /**
     * The item of the row at the position, or null.
     */
    public Item getItemAt(int position) {
        // CursorAdapter.getItem returns the cursor moved to that position, or null when there is
        // no valid data, so the Item is read straight from it.
        Cursor cursor = (Cursor) getItem(position);
        return cursor == null ? null : new Item(cursor, false);
    }
}

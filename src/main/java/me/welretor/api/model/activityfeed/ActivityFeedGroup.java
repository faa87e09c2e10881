package me.welretor.api.model.activityfeed;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.welretor.api.model.CursorColumns;
import me.welretor.api.model.ObjectUtils;
import me.welretor.api.model.v2.BaseModel;
import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.db.tables.ActivityGroupTable.ActivityGroupColumns;
import me.welretor.db.tables.ActivityTable.ActivityColumns;

import org.apache.commons.lang3.StringUtils;

/**
 * A group of feed entries shown as one card (e.g. several likes of one post). Stored in
 * activity_group with its JSON in "data"; its entries are stored one per row in activity.
 */
public class ActivityFeedGroup extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String activityGroupId;
    private List<ActivityFeedItem> activities = new ArrayList<ActivityFeedItem>();

    public ActivityFeedGroup() {
    }

    /**
     * Reads the group row at the cursor's position (activity_group columns).
     */
    public ActivityFeedGroup(Cursor cursor, Gson gson) {
        // The whole group, entries included, is kept as JSON in data. A NULL or missing data
        // column gives stored == null, which leaves id, updated and the entries unset.
        String data = CursorColumns.getString(cursor, ActivityGroupColumns.DATA);
        ActivityFeedGroup stored = ActivityFeedItem.fromJson(gson, data, ActivityFeedGroup.class);
        if (stored != null) {
            id = stored.id;
            _class = stored._class;
            updated = stored.updated;
            activities = stored.activities;
        }
        // The column wins over the JSON copy; the JSON value is used only when the column is NULL
        // or missing.
        activityGroupId = CursorColumns.getString(cursor, ActivityGroupColumns.ACTIVITY_GROUP_ID);
        if (activityGroupId == null && stored != null) {
            activityGroupId = stored.activityGroupId;
        }
        // The JSON may lack activities, so the list is made non-null here for getActivities.
        if (activities == null) {
            activities = new ArrayList<ActivityFeedItem>();
        }
    }

    /**
     * Replaces the entries with this group's rows of an activity cursor. The whole cursor is read
     * from its first row, whatever its position; rows of other groups are skipped. With no row
     * of this group the entries stay as they are.
     */
    public void initFeedItemList(Cursor activityCursor, Gson gson) {
        // A null or closed cursor leaves the entries unchanged.
        if (activityCursor == null || activityCursor.isClosed()) {
            return;
        }
        List<ActivityFeedItem> items = new ArrayList<ActivityFeedItem>();
        // moveToFirst moves the cursor, so its position is saved and restored for the caller.
        int position = activityCursor.getPosition();
        if (activityCursor.moveToFirst()) {
            do {
                String groupId = CursorColumns.getString(activityCursor, ActivityColumns.ACTIVITY_GROUP_ID);
                // isEqual treats null as equal to null, so when activityGroupId is null the rows
                // that have no group id are collected.
                if (ObjectUtils.isEqual(groupId, activityGroupId)) {
                    ActivityFeedItem item = ActivityFeedItem.fromCursor(activityCursor, gson);
                    // fromCursor gives null for a row with NULL data, and such rows are skipped.
                    if (item != null) {
                        items.add(item);
                    }
                }
            } while (activityCursor.moveToNext());
        }
        activityCursor.moveToPosition(position);
        // An empty result keeps the entries read from the group's JSON instead of clearing them.
        if (!items.isEmpty()) {
            activities = items;
        }
    }

    public String getActivityGroupId() {
        return activityGroupId;
    }

    public List<ActivityFeedItem> getActivities() {
        return activities;
    }

    /**
     * The group row; a blank groupingId stores the group in the global feed ("0").
     */
    public ContentValues getContentValues(String groupingId) {
        ContentValues cv = new ContentValues();
        cv.put(ActivityGroupColumns.ACTIVITY_GROUP_ID, activityGroupId);
        cv.put(ActivityGroupColumns.GROUPING_ID, StringUtils.isBlank(groupingId) ? ActivityGroupTable.GLOBAL_GROUPING_ID : groupingId);
        // updated wins over the entries' times. Without it the first entry's created time is used;
        // for example, entries created at t1 then t2 give t1.
        Date time = updated;
        if (time == null && activities != null && !activities.isEmpty()) {
            time = activities.get(0).getCreated();
        }
        // Stored as epoch milliseconds, or NULL when neither time is known.
        cv.put(ActivityGroupColumns.UPDATED, time == null ? null : time.getTime());
        // Written with sGson, which includes the entries, so they are kept both here and in the
        // activity rows.
        cv.put(ActivityGroupColumns.DATA, sGson.toJson(this));
        return cv;
    }
}

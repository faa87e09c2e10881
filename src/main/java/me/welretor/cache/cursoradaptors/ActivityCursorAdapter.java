package me.welretor.cache.cursoradaptors;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import me.welretor.R;
import me.welretor.api.model.activityfeed.ActivityFeedGroup;
import me.welretor.api.model.activityfeed.ActivityType;
import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.image.Utils;
import me.welretor.views.activityfeed.ActivityInfoView;
import me.welretor.views.activityfeed.ActivityItemCursorDataChangedEvent;

/**
 * The activity feed's adapter: one row per activity group of the group cursor, its activities taken
 * from a second cursor of all activities (setItemCursor). Each row is the card for the type of the
 * group's first activity, found under R.id.activity_list_item_info. Groups built from the cursors are
 * kept until the activity cursor changes (ActivityItemCursorDataChangedEvent), so scrolling does not
 * parse them again. Registered on the EventBus from construction; its owner unregisters it.
 */
public class ActivityCursorAdapter extends CursorAdapter {

    /**
     * These values must stay within 0..VIEW_TYPE_COUNT-1, as ListView requires of getItemViewType.
     */
    private static final int TYPE_POST = 0;
    private static final int TYPE_FOLLOWING = 1;
    private static final int TYPE_RATINGS_TO_COMPLETE = 2;
    private static final int TYPE_SURVEYS_TO_COMPLETE = 3;
    private static final int TYPE_UPCOMING_SESSION = 4;
    private static final int VIEW_TYPE_COUNT = 5;

    private final LayoutInflater mInflater;
    private final Gson mGson;
    private Cursor mItemCursor;
    private final Map<String, ActivityFeedGroup> mGroups = new HashMap<String, ActivityFeedGroup>();

    public ActivityCursorAdapter(Context context) {
        // Starts without a cursor. Flags 0 registers no content observer.
        super(context, null, 0);
        mInflater = LayoutInflater.from(context);
        mGson = Utils.createGsonParser();
        EventBus.getDefault().register(this);
    }

    public void setItemCursor(Cursor itemCursor) {
        // Does not clear the cached groups. They are rebuilt only after an
        // ActivityItemCursorDataChangedEvent.
        mItemCursor = itemCursor;
    }

    public Cursor getItemCursor() {
        return mItemCursor;
    }

    public void onEvent(ActivityItemCursorDataChangedEvent event) {
        // Cached groups hold activities parsed from the old activity cursor, so all of them are
        // dropped.
        mGroups.clear();
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        Cursor cursor = getCursor();
        // With no cursor, or a position the cursor can't reach, the row counts as a post instead
        // of throwing.
        if (cursor == null || !cursor.moveToPosition(position)) {
            return TYPE_POST;
        }
        return getViewType(getGroup(cursor));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Uses the same type as getItemViewType, so a recycled view always has the matching
        // layout.
        return mInflater.inflate(getLayoutResourceId(getViewType(getGroup(cursor))), parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ActivityFeedGroup group = getGroup(cursor);
        ActivityInfoView infoView = (ActivityInfoView) view.findViewById(R.id.activity_list_item_info);
        // An empty group still gets a view, hidden so it takes no space.
        if (group.getActivities().isEmpty()) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        infoView.setInfo(group);
    }

    /**
     * The row layout that draws a group of the given view type.
     */
    private static int getLayoutResourceId(int viewType) {
        switch (viewType) {
            case TYPE_FOLLOWING:
                return R.layout.activity_feed_following_item;
            case TYPE_RATINGS_TO_COMPLETE:
                return R.layout.activity_feed_ratings_item;
            case TYPE_SURVEYS_TO_COMPLETE:
                return R.layout.activity_feed_surveys_item;
            case TYPE_UPCOMING_SESSION:
                return R.layout.activity_feed_upcoming_session_item;
            default:
                return R.layout.activity_feed_checkin_item;
        }
    }

    private static int getViewType(ActivityType type) {
        switch (type) {
            case FOLLOWING:
                return TYPE_FOLLOWING;
            case RATINGS_TO_COMPLETE:
                return TYPE_RATINGS_TO_COMPLETE;
            case SURVEYS_TO_COMPLETE:
                return TYPE_SURVEYS_TO_COMPLETE;
            case UPCOMING_SESSIONS:
                return TYPE_UPCOMING_SESSION;
            default:
                // Check-ins, promoted posts and the rest are posts.
                return TYPE_POST;
        }
    }

    private int getViewType(ActivityFeedGroup group) {
        // A group without activities counts as a post, matching the hidden row in bindView.
        if (group.getActivities().isEmpty()) {
            return TYPE_POST;
        }
        return getViewType(group.getActivities().get(0).getType());
    }

    /**
     * The group at the cursor's row with its activities from the activity cursor.
     */
    private ActivityFeedGroup getGroup(Cursor cursor) {
        int column = cursor.getColumnIndex(ActivityGroupTable.ActivityGroupColumns.ACTIVITY_GROUP_ID);
        // Without the group id column, the group is parsed on every call and never cached.
        String key = column == -1 ? null : cursor.getString(column);
        ActivityFeedGroup group = key == null ? null : mGroups.get(key);
        if (group == null) {
            group = new ActivityFeedGroup(cursor, mGson);
            group.initFeedItemList(mItemCursor, mGson);
            if (key != null) {
                mGroups.put(key, group);
            }
        }
        return group;
    }
}

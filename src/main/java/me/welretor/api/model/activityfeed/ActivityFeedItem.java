package me.welretor.api.model.activityfeed;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.util.Date;
import java.util.List;

import me.welretor.api.model.CursorColumns;
import me.welretor.api.model.v2.BaseModel;
import me.welretor.api.model.v2.CheckinComment;
import me.welretor.api.model.v2.Image;
import me.welretor.api.model.v2.LikeCheckIn;
import me.welretor.api.model.v2.User;
import me.welretor.db.tables.ActivityTable.ActivityColumns;

import org.apache.commons.lang3.StringUtils;

/**
 * One entry of the activity feed: who did it (source), what kind (type), what it points at, the
 * post's notes, images, tags, likes and comments. activityId keys the entry in the activity table;
 * mappingId is the id of the underlying object (e.g. the check-in that likes refer to).
 */
public class ActivityFeedItem extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String activityId;
    private String activityGroupId;
    private String mappingId;
    private ActivityType type;
    private User source;
    private ActivityTarget target;
    private String notes;
    private Date created;
    private List<Image> images;
    private List<MetadataTag> metadataTags;
    private List<LikeCheckIn> likes;
    private List<CheckinComment> comments;
    private ActivityContext activityContext;

    public ActivityFeedItem() {
    }

    /**
     * Reads one activity row: the entry itself comes from the JSON "data" column.
     */
    public static ActivityFeedItem fromCursor(Cursor cursor, Gson gson) {
        // A row whose data is NULL gives null, and callers must skip it.
        ActivityFeedItem item = fromJson(gson, CursorColumns.getString(cursor, ActivityColumns.DATA), ActivityFeedItem.class);
        // The group id in the JSON wins; the column fills it only when the JSON has none.
        if (item != null && item.activityGroupId == null) {
            item.activityGroupId = CursorColumns.getString(cursor, ActivityColumns.ACTIVITY_GROUP_ID);
        }
        return item;
    }

    /**
     * Rows are written with the Gson of whoever stored them (RemoteContentHandler's has no date
     * format), so a row the reader's Gson cannot parse is read again with the writer's settings.
     */
    static <T> T fromJson(Gson gson, String json, Class<T> type) {
        // NULL JSON gives null rather than an exception.
        if (json == null) {
            return null;
        }
        try {
            // Only a JsonParseException leads to the second attempt. If the fallback also fails,
            // its exception goes to the caller.
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            // The fallback reads upper camel case names (for example "ActivityId" for activityId)
            // with Gson's default date handling.
            return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create().fromJson(json, type);
        }
    }

    public String getActivityId() {
        return activityId;
    }

    public String getActivityGroupId() {
        return activityGroupId;
    }

    public void setActivityGroupId(String activityGroupId) {
        this.activityGroupId = activityGroupId;
    }

    public String getMappingId() {
        return mappingId;
    }

    /**
     * UNKNOWN when the server sent no type or one this app does not know.
     */
    public ActivityType getType() {
        return type == null ? ActivityType.UNKNOWN : type;
    }

    public User getSource() {
        return source;
    }

    public ActivityTarget getTarget() {
        return target;
    }

    public String getNotes() {
        return notes;
    }

    public Date getCreated() {
        return created;
    }

    public List<Image> getImages() {
        return images;
    }

    public List<MetadataTag> getMetadataTags() {
        return metadataTags;
    }

    public List<LikeCheckIn> getLikes() {
        return likes;
    }

    public void setLikes(List<LikeCheckIn> likes) {
        this.likes = likes;
    }

    public List<CheckinComment> getComments() {
        return comments;
    }

    public void setComments(List<CheckinComment> comments) {
        this.comments = comments;
    }

    public ActivityContext getActivityContext() {
        return activityContext;
    }

    /**
     * A check-in with photos shows its notes as the first comment.
     */
    public boolean hasPhotoComment() {
        // Notes count only when they are not blank, so notes of "  " give false.
        return images != null && !images.isEmpty() && StringUtils.isNotBlank(notes);
    }

    /**
     * The activity row: keys, source user, type ordinal, creation time and the entry as JSON.
     */
    public ContentValues getContentValues(Gson gson) {
        ContentValues cv = new ContentValues();
        cv.put(ActivityColumns.ACTIVITY_ID, activityId);
        cv.put(ActivityColumns.ACTIVITY_GROUP_ID, activityGroupId);
        cv.put(ActivityColumns.SOURCE_USER_ID, source == null ? null : source.getId());
        // The enum ordinal is stored, so reordering or inserting ActivityType constants changes
        // what existing rows mean. A null type is stored as UNKNOWN.
        cv.put(ActivityColumns.TYPE, getType().ordinal());
        // created wins and updated is the fallback; the column is NULL when both are missing.
        Date time = created != null ? created : updated;
        cv.put(ActivityColumns.CREATED, time == null ? null : time.getTime());
        // The whole entry is written with the caller's Gson, and fromJson must be able to read it
        // back.
        cv.put(ActivityColumns.DATA, gson.toJson(this));
        return cv;
    }
}

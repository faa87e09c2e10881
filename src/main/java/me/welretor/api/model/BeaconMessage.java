package me.welretor.api.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import me.welretor.api.model.v2.BaseModel;
import me.welretor.db.tables.BeaconMessagesTable;
import me.welretor.db.tables.BeaconMessagesTable.BeaconMessagesColumns;

/**
 * A message shown when the device stays near a beacon (major/minor ids) for secondsToTrigger: a
 * title, a body and an action link (an app route); type names the kind of message for metrics.
 */
public class BeaconMessage extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String beaconId;
    private int majorId;
    private int minorId;
    private String title;
    private String body;
    private String actionButtonLink;
    private String type;
    private int secondsToTrigger;

    /**
     * Used by Gson, which then sets the fields by their JSON names.
     */
    public BeaconMessage() {
    }

    /**
     * Reads a beacon_messages row (UtilCursor.IBeaconMessagesQuery, by column name).
     */
    public BeaconMessage(Cursor c) {
        id = CursorColumns.getString(c, BeaconMessagesColumns.BEACON_MESSAGE_ID);
        beaconId = CursorColumns.getString(c, BeaconMessagesColumns.BEACON_ID);
        majorId = CursorColumns.getInt(c, BeaconMessagesColumns.MAJOR_ID);
        minorId = CursorColumns.getInt(c, BeaconMessagesColumns.MINOR_ID);
        title = CursorColumns.getString(c, BeaconMessagesColumns.TITLE);
        body = CursorColumns.getString(c, BeaconMessagesColumns.BODY);
        actionButtonLink = CursorColumns.getString(c, BeaconMessagesColumns.ACTION_BUTTON_LINK);
        type = CursorColumns.getString(c, BeaconMessagesColumns.TYPE);
        secondsToTrigger = CursorColumns.getInt(c, BeaconMessagesColumns.SECONDS_TO_TRIGGER);
    }

    /**
     * Keys are the same columns the Cursor constructor reads, so a write then read keeps all nine
     * fields.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(BeaconMessagesColumns.BEACON_MESSAGE_ID, id);
        cv.put(BeaconMessagesColumns.BEACON_ID, beaconId);
        cv.put(BeaconMessagesColumns.MAJOR_ID, majorId);
        cv.put(BeaconMessagesColumns.MINOR_ID, minorId);
        cv.put(BeaconMessagesColumns.TITLE, title);
        cv.put(BeaconMessagesColumns.BODY, body);
        cv.put(BeaconMessagesColumns.ACTION_BUTTON_LINK, actionButtonLink);
        cv.put(BeaconMessagesColumns.TYPE, type);
        cv.put(BeaconMessagesColumns.SECONDS_TO_TRIGGER, secondsToTrigger);
        return cv;
    }

    /**
     * A disabled message deletes its row (beacon_messages/<id>); any other inserts it.
     */
    @Override
    public ArrayList<ContentProviderOperation> getContentProviderOperation(Object... args) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        // A delete addresses the row by message id, while an insert goes to the table URI with the
        // id carried in the values.
        if (isDisabled()) {
            batch.add(ContentProviderOperation.newDelete(BeaconMessagesTable.buildMessageForIdUri(id)).build());
        } else {
            batch.add(ContentProviderOperation.newInsert(BeaconMessagesTable.CONTENT_URI).withValues(getContentValues()).build());
        }
        return batch;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getActionButtonLink() {
        return actionButtonLink;
    }

    /**
     * The message's type as the server names it (used in metrics and the action screen).
     */
    public String getTypeString() {
        // Returned exactly as stored, or null if the server sent none.
        return type;
    }

    public int getSecondsToTrigger() {
        return secondsToTrigger;
    }
}

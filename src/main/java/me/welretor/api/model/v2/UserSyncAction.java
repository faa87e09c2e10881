/*
 * Holds one user action and moves it between a database row and an object. The Cursor constructor
 * reads the row by column name, and getContentValues writes the same four columns back. The type
 * is stored as its enum ordinal, so the order of UserAction's constants is part of the stored
 * format. isSynced is not read from or written to the row, so objects built from a cursor start
 * with it false.
 */
package me.welretor.api.model.v2;

import android.content.ContentValues;
import android.database.Cursor;

public class UserSyncAction {
    private UserAction type;
    private String actionId;
    private String mappingId;
    private String metadata;
    private boolean isSynced;

    public UserSyncAction() {

    }

    public UserSyncAction(Cursor cursor){
        int typeInt = cursor.getInt(cursor.getColumnIndex("type"));
        // The stored int indexes the enum's declaration order; for example, 2 gives values()[2],
        // and a value outside the range throws ArrayIndexOutOfBoundsException.
        type = UserAction.values()[typeInt];
        actionId = cursor.getString(cursor.getColumnIndex("action_id"));
        mappingId = cursor.getString(cursor.getColumnIndex("mapping_id"));
        metadata = cursor.getString(cursor.getColumnIndex("metadata"));
    }

    public UserAction getType() {
        return type;
    }

    public void setType(UserAction type) {
        this.type = type;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getMappingId() {
        return mappingId;
    }

    public void setMappingId(String mappingId) {
        this.mappingId = mappingId;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metedata) {
        this.metadata = metedata;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setSynced(boolean isSynced) {
        this.isSynced = isSynced;
    }

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("action_id", actionId);
        cv.put("mapping_id", mappingId);
        cv.put("metadata", metadata);
        // A null type throws NullPointerException here, so the type must be set before the object
        // is written.
        cv.put("type", type.ordinal());

        return cv;
    }

    @Override
    public String toString() {
        return "UserSyncAction{" +
                "type=" + type +
                ", actionId='" + actionId + '\'' +
                ", mappingId='" + mappingId + '\'' +
                ", metadata='" + metadata + '\'' +
                ", isSynced=" + isSynced +
                '}';
    }
}

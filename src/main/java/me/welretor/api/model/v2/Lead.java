/*
 * Keeps a scanned lead both as the model that is sent to the server and as a row in the local lead
 * table. The Cursor constructor reads such a row back, and getContentValuesForLead writes one. The
 * sync fields let a queue pick unsent leads, mark one as in flight, and schedule retries. Setters
 * cover the fields a capture screen and the uploader change, so one object moves from capture to
 * synced without being rebuilt.
 */
package me.welretor.api.model.v2;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.api.model.CursorColumns;
import me.welretor.api.model.LeadUser;
import me.welretor.db.tables.LeadsTable.LeadsColumns;

/**
 * A lead an exhibitor captured by scanning an attendee: who was scanned, the scanned data, notes
 * and when. Kept in the lead table until uploaded: tempId is the local id given at capture, id the
 * server's once synced; synced/syncing/tryNextStamp/numberOFRetries drive the upload queue and are
 * never sent (LeadExclusionStratergy).
 */
public class Lead extends BaseModel {

    private static final long serialVersionUID = 1L;

    private LeadUser leadUser;
    private String scannedData;
    private String notes;
    private Date scannedAt;
    private Date created;
    private String capturerId;
    /**
     * Lets a lead be stored and found before the server has given it an id; the two ids live in
     * separate columns.
     */
    private long tempId;
    private boolean synced;
    private boolean syncing;
    /**
     * A stored time stamp for the next upload attempt, kept as a raw long so the row can be
     * compared with the current time in a query.
     */
    private long tryNextStamp;
    private int numberOFRetries;

    public Lead() {
    }

    /**
     * Reads a lead row joined to its user (UtilCursor.ILeadsQuery, by column name).
     */
    public Lead(Cursor c) {
        // Columns are read by name, so the joined query must contain every lead column listed here
        // plus whatever LeadUser reads from the same row.
        id = CursorColumns.getString(c, LeadsColumns.LEAD_ID);
        tempId = CursorColumns.getLong(c, LeadsColumns.LEAD_TEMP_ID);
        capturerId = CursorColumns.getString(c, LeadsColumns.LEAD_CAPTURER_ID);
        scannedData = CursorColumns.getString(c, LeadsColumns.LEAD_SCANNED_DATA);
        notes = CursorColumns.getString(c, LeadsColumns.LEAD_NOTES);
        scannedAt = CursorColumns.getDate(c, LeadsColumns.LEAD_SCANNED_AT);
        created = CursorColumns.getDate(c, LeadsColumns.LEAD_CREATED);
        synced = CursorColumns.getBoolean(c, LeadsColumns.LEAD_SYNCED);
        syncing = CursorColumns.getBoolean(c, LeadsColumns.LEAD_IS_SYNCING);
        tryNextStamp = CursorColumns.getLong(c, LeadsColumns.LEAD_TRY_NEXT_TIME);
        numberOFRetries = CursorColumns.getInt(c, LeadsColumns.LEAD_RETRIES);
        // The lead user is built from the same cursor row, which is why that query joins the user.
        leadUser = new LeadUser(c);
    }

    /**
     * The lead row. A lead without a capturer is the signed-in user's.
     */
    public static ContentValues getContentValuesForLead(Lead lead) {
        ContentValues cv = new ContentValues();
        cv.put(LeadsColumns.LEAD_ID, lead.id);
        // The long is written as its decimal text (42 becomes "42"), while the constructor reads
        // the column back with getLong.
        cv.put(LeadsColumns.LEAD_TEMP_ID, String.valueOf(lead.tempId));
        String capturer = lead.capturerId;
        // The fallback only affects the row: the lead's capturerId field stays null, so the same
        // lead written again picks up whichever user is signed in at that time.
        if (capturer == null) {
            capturer = StateManager.getUserId(WelreTorApplication.getInstance());
        }
        cv.put(LeadsColumns.LEAD_CAPTURER_ID, capturer);
        // Only the scanned user's id is stored here; a lead with no lead user gets a null user id.
        cv.put(LeadsColumns.LEAD_USER_ID, lead.leadUser == null ? null : lead.leadUser.getId());
        cv.put(LeadsColumns.LEAD_SCANNED_DATA, lead.scannedData);
        cv.put(LeadsColumns.LEAD_NOTES, lead.notes);
        cv.put(LeadsColumns.LEAD_SCANNED_AT, lead.scannedAt == null ? null : lead.scannedAt.getTime());
        cv.put(LeadsColumns.LEAD_CREATED, lead.created == null ? null : lead.created.getTime());
        // Booleans become 1 or 0, matching the getBoolean reads in the Cursor constructor, so a
        // lead written and read back keeps its queue state.
        cv.put(LeadsColumns.LEAD_SYNCED, lead.synced ? 1 : 0);
        cv.put(LeadsColumns.LEAD_IS_SYNCING, lead.syncing ? 1 : 0);
        cv.put(LeadsColumns.LEAD_TRY_NEXT_TIME, lead.tryNextStamp);
        cv.put(LeadsColumns.LEAD_RETRIES, lead.numberOFRetries);
        return cv;
    }

    public LeadUser getLeadUser() {
        return leadUser;
    }

    public void setLeadUser(LeadUser leadUser) {
        this.leadUser = leadUser;
    }

    public String getScannedData() {
        return scannedData;
    }

    public void setScannedData(String scannedData) {
        this.scannedData = scannedData;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setScannedAt(Date scannedAt) {
        this.scannedAt = scannedAt;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public long getTempId() {
        return tempId;
    }

    public void setTempId(long tempId) {
        this.tempId = tempId;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    public long getTryNextStamp() {
        return tryNextStamp;
    }

    public void setTryNextStamp(long tryNextStamp) {
        this.tryNextStamp = tryNextStamp;
    }

    public int getNumberOFRetries() {
        return numberOFRetries;
    }

    public void setNumberOFRetries(int numberOFRetries) {
        this.numberOFRetries = numberOFRetries;
    }
}

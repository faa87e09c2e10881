package me.welretor.api.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

import me.welretor.db.tables.LeadsTable.LeadsColumns;
import me.welretor.db.tables.UserTable.UserColumns;

/**
 * The person a lead was captured from: the scanned identifier (badge code) and, once known, the
 * attendee's id and profile fields.
 */
public class LeadUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String identifier;
    private String firstName;
    private String lastName;
    private String title;
    private String company;
    private String imageUrl;
    private String emailAddress;

    public LeadUser() {
    }

    /**
     * Reads the scanned user's columns of a lead row joined to user (UtilCursor.ILeadsQuery).
     */
    public LeadUser(Cursor c) {
        // The id comes from the lead's own column, and the profile fields come from the joined
        // user columns. Each one is null when the projection lacks it.
        id = CursorColumns.getString(c, LeadsColumns.LEAD_USER_ID);
        // The identifier is read back from user_name, where getContentValuesFoLeadrUser writes it,
        // so the two must stay in step.
        identifier = CursorColumns.getString(c, UserColumns.USER_NAME);
        firstName = CursorColumns.getString(c, UserColumns.FIRST_NAME);
        lastName = CursorColumns.getString(c, UserColumns.LAST_NAME);
        title = CursorColumns.getString(c, UserColumns.TITLE);
        company = CursorColumns.getString(c, UserColumns.COMPANY);
        imageUrl = CursorColumns.getString(c, UserColumns.IMAGE_URL);
        emailAddress = CursorColumns.getString(c, UserColumns.EMAIL_ADDRESS);
    }

    /**
     * An incomplete user row for the scanned person (it never replaces a complete profile row);
     * the identifier goes into user_name.
     */
    public static ContentValues getContentValuesFoLeadrUser(LeadUser leadUser) {
        ContentValues cv = new ContentValues();
        // Null fields are put as explicit NULL values rather than left out of the row.
        cv.put(UserColumns.USER_ID, leadUser.id);
        cv.put(UserColumns.USER_NAME, leadUser.identifier);
        cv.put(UserColumns.FIRST_NAME, leadUser.firstName);
        cv.put(UserColumns.LAST_NAME, leadUser.lastName);
        cv.put(UserColumns.TITLE, leadUser.title);
        cv.put(UserColumns.COMPANY, leadUser.company);
        cv.put(UserColumns.IMAGE_URL, leadUser.imageUrl);
        cv.put(UserColumns.EMAIL_ADDRESS, leadUser.emailAddress);
        // 0 marks the row as an incomplete profile.
        cv.put(UserColumns.IS_COMPLETE, 0);
        return cv;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getTitle() {
        return title;
    }

    public String getCompany() {
        return company;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getEmailAddress() {
        return emailAddress;
    }
}

package me.welretor.api.model.v2;

import android.content.ContentValues;
import android.database.Cursor;

import me.welretor.api.model.CursorColumns;
import me.welretor.db.tables.ShowupTable.ShowupColumns;
import me.welretor.ui.agenda.details.view.HorizontalPersonListView;

/**
 * A user's check-in at a session (item). The row keeps the user's name, title, company and image
 * so the session's attendee facepile reads the showup table alone. As a Person the showup stands
 * for its user: getId() is the user's id; the showup's own server id is kept in the id field.
 */
public class Showup extends BaseModel implements HorizontalPersonListView.Person {

    private static final long serialVersionUID = 1L;

    private Item item;
    private User user;

    public Showup() {
    }

    /**
     * Reads a showups row (UtilCursor.IShowupQuery, by column name).
     */
    public Showup(Cursor c) {
        // The showup's own server id goes into id. getId() still returns the user's id, because
        // this constructor always sets a user.
        id = CursorColumns.getString(c, ShowupColumns.SHOWUP_ID);
        updated = CursorColumns.getDate(c, ShowupColumns.UPDATED);
        // The row holds only the session's id. The item gets just that id, and the user gets only
        // the display fields the facepile reads, not a full profile.
        item = new Item();
        item.setId(CursorColumns.getString(c, ShowupColumns.SESSION_ID));
        user = new User();
        user.setId(CursorColumns.getString(c, ShowupColumns.USER_ID));
        user.setFirstName(CursorColumns.getString(c, ShowupColumns.FIRST_NAME));
        user.setLastName(CursorColumns.getString(c, ShowupColumns.LAST_NAME));
        user.setTitle(CursorColumns.getString(c, ShowupColumns.TITLE));
        user.setCompany(CursorColumns.getString(c, ShowupColumns.COMPANY));
        user.setImageUrl(CursorColumns.getString(c, ShowupColumns.IMAGE_URL));
    }

    /**
     * The showups row: the showup, its session (item) and its user's display fields.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(ShowupColumns.SHOWUP_ID, id);
        // A showup without an item is still written, with a null session id.
        cv.put(ShowupColumns.SESSION_ID, item == null ? null : item.getId());
        // Without a user the user columns are left out of the values. An update then keeps
        // whatever those columns held, while an insert gets the column defaults.
        if (user != null) {
            cv.put(ShowupColumns.USER_ID, user.getId());
            cv.put(ShowupColumns.FIRST_NAME, user.getFirstName());
            cv.put(ShowupColumns.LAST_NAME, user.getLastName());
            cv.put(ShowupColumns.TITLE, user.getTitle());
            cv.put(ShowupColumns.COMPANY, user.getCompany());
            cv.put(ShowupColumns.IMAGE_URL, user.getImageUrl());
        }
        // Stored as epoch milliseconds, or null when the showup has no updated date.
        cv.put(ShowupColumns.UPDATED, updated == null ? null : updated.getTime());
        return cv;
    }

    /**
     * The id of the user who showed up (a showup stands for its user in person lists).
     */
    @Override
    public String getId() {
        // Falls back to the showup's own id when no user is set, so a person list still gets an
        // id.
        return user == null ? id : user.getId();
    }

    @Override
    public String getName() {
        return user == null ? null : user.getName();
    }

    @Override
    public String getImageUrl() {
        return user == null ? null : user.getImageUrl();
    }

    @Override
    public HorizontalPersonListView.Person.PersonType getPersonType() {
        return HorizontalPersonListView.Person.PersonType.USER;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}

package me.welretor.api.model.v2;

import android.content.ContentValues;

import me.welretor.db.tables.UserTable.UserColumns;

/**
 * A user that can be mentioned in a post (server mention search). The id is the user's id; it is
 * cached as an incomplete user row through user/mention.
 */
public class Mention extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String firstName;
    private String lastName;
    private String imageUrl;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * An incomplete user row for the mentioned user.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        // The mention's id is the user id, so it addresses the same user row as the full user.
        cv.put(UserColumns.USER_ID, id);
        cv.put(UserColumns.FIRST_NAME, firstName);
        cv.put(UserColumns.LAST_NAME, lastName);
        cv.put(UserColumns.IMAGE_URL, imageUrl);
        // Marked 0 because only the names and the image are known for this user.
        cv.put(UserColumns.IS_COMPLETE, 0);
        return cv;
    }
}

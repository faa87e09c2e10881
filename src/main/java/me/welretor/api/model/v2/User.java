/*
 * Moves attendee data between the user table and this object: createUserFromCursor fills the
 * profile, counters and flags from a row, and getContentValuesForUser writes those columns back
 * together with a completeness flag chosen by the caller. The name helpers all start from the
 * trimmed first and last names, so the display name, the initials and the profile-setup test agree
 * on which parts count as blank. As a HorizontalPersonListView.Person the user reports its own
 * name and image, which Showup forwards when it stands for its user in person lists. Identity
 * rests on the id alone, so two copies holding different names still compare equal.
 */
package me.welretor.api.model.v2;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import me.welretor.api.model.CursorColumns;
import me.welretor.api.model.ObjectUtils;
import me.welretor.db.tables.ConnectionTable.ConnectionColumns;
import me.welretor.db.tables.UserTable.UserColumns;
import me.welretor.ui.agenda.details.view.HorizontalPersonListView;

import org.apache.commons.lang3.StringUtils;

/**
 * An attendee of the event. Stored in the user table; a row written from a full profile is
 * "complete", one written from a feed or notification source is not (both may exist for one
 * user id). Two users are equal when their ids are.
 */
public class User extends BaseModel implements HorizontalPersonListView.Person {

    private static final long serialVersionUID = 1L;

    private String firstName;
    private String lastName;
    private String title;
    private String company;
    private String bio;
    private String city;
    private String emailAddress;
    private String phone;
    private String imageUrl;
    private String userName;
    private String facebookUserId;
    private String linkedInId;
    private String twitterUserName;
    private String registrationId;
    private String rank;
    private int points;
    private int score;
    private boolean isGuest;
    private boolean isExhibitor;
    private boolean oAuthConnectedToFacebook;
    private boolean oAuthConnectedToTwitter;
    private boolean oAuthConnectedToLinkedIn;
    private boolean allowMessaging;
    /**
     * The only field UserGroupsExclusionStrategy lets through, and it matches it by the string
     * "userGroups"; renaming this field would make that strategy skip every field of a User.
     */
    private List<Integer> userGroups;

    public User() {
    }

    /**
     * Reads a user row (user table columns, by name).
     */
    public static User createUserFromCursor(Cursor c) {
        // The cursor must already sit on a row, and columns are looked up by name, so the order of
        // columns in the projection does not matter.
        User user = new User();
        user.id = CursorColumns.getString(c, UserColumns.USER_ID);
        user.firstName = CursorColumns.getString(c, UserColumns.FIRST_NAME);
        user.lastName = CursorColumns.getString(c, UserColumns.LAST_NAME);
        user.title = CursorColumns.getString(c, UserColumns.TITLE);
        user.company = CursorColumns.getString(c, UserColumns.COMPANY);
        user.bio = CursorColumns.getString(c, UserColumns.BIO);
        user.city = CursorColumns.getString(c, UserColumns.CITY);
        user.emailAddress = CursorColumns.getString(c, UserColumns.EMAIL_ADDRESS);
        user.phone = CursorColumns.getString(c, UserColumns.PHONE);
        user.imageUrl = CursorColumns.getString(c, UserColumns.IMAGE_URL);
        user.userName = CursorColumns.getString(c, UserColumns.USER_NAME);
        user.facebookUserId = CursorColumns.getString(c, UserColumns.FACEBOOK_USER_ID);
        user.linkedInId = CursorColumns.getString(c, UserColumns.LINKED_IN_ID);
        user.twitterUserName = CursorColumns.getString(c, UserColumns.TWITTER_USER_NAME);
        user.registrationId = CursorColumns.getString(c, UserColumns.REGISTRATION_ID);
        user.rank = CursorColumns.getString(c, UserColumns.RANK);
        user.points = CursorColumns.getInt(c, UserColumns.POINTS);
        user.score = CursorColumns.getInt(c, UserColumns.SCORE);
        user.isGuest = CursorColumns.getBoolean(c, UserColumns.IS_GUEST);
        // The disabled state belongs to BaseModel, so it is set through its setter rather than a
        // field of this class.
        user.setDisabled(CursorColumns.getBoolean(c, UserColumns.IS_DISABLED));
        user.oAuthConnectedToFacebook = CursorColumns.getBoolean(c, UserColumns.IS_CONNECTED_FACEBOOK);
        user.oAuthConnectedToTwitter = CursorColumns.getBoolean(c, UserColumns.IS_CONNECTED_TWITTER);
        user.oAuthConnectedToLinkedIn = CursorColumns.getBoolean(c, UserColumns.IS_CONNECTED_LINKEDIN);
        user.allowMessaging = CursorColumns.getBoolean(c, UserColumns.WANTS_MESSAGE);
        return user;
    }

    /**
     * The complete row of a user.
     */
    public static ContentValues getContentValuesForUser(User user) {
        // Passes isComplete = true, so the row is marked complete; code holding only a partial
        // user from a feed or notification needs the two-argument form with false.
        return getContentValuesForUser(user, true);
    }

    /**
     * The user row; flags are written as 0/1 because the provider's queries compare them so.
     */
    public static ContentValues getContentValuesForUser(User user, boolean isComplete) {
        ContentValues cv = new ContentValues();
        cv.put(UserColumns.USER_ID, user.getId());
        cv.put(UserColumns.FIRST_NAME, user.firstName);
        cv.put(UserColumns.LAST_NAME, user.lastName);
        cv.put(UserColumns.TITLE, user.title);
        cv.put(UserColumns.COMPANY, user.company);
        cv.put(UserColumns.BIO, user.bio);
        cv.put(UserColumns.CITY, user.city);
        cv.put(UserColumns.EMAIL_ADDRESS, user.emailAddress);
        cv.put(UserColumns.PHONE, user.phone);
        cv.put(UserColumns.IMAGE_URL, user.imageUrl);
        cv.put(UserColumns.USER_NAME, user.userName);
        cv.put(UserColumns.FACEBOOK_USER_ID, user.facebookUserId);
        cv.put(UserColumns.LINKED_IN_ID, user.linkedInId);
        cv.put(UserColumns.TWITTER_USER_NAME, user.twitterUserName);
        cv.put(UserColumns.REGISTRATION_ID, user.registrationId);
        cv.put(UserColumns.RANK, user.rank);
        cv.put(UserColumns.POINTS, user.points);
        cv.put(UserColumns.SCORE, user.score);
        cv.put(UserColumns.IS_GUEST, user.isGuest ? 1 : 0);
        cv.put(UserColumns.IS_DISABLED, user.isDisabled() ? 1 : 0);
        // The completeness flag comes from the caller, not from the object: the same User written
        // from a full profile and from a feed source yields rows that differ only in this column.
        cv.put(UserColumns.IS_COMPLETE, isComplete ? 1 : 0);
        cv.put(UserColumns.IS_CONNECTED_FACEBOOK, user.oAuthConnectedToFacebook ? 1 : 0);
        cv.put(UserColumns.IS_CONNECTED_TWITTER, user.oAuthConnectedToTwitter ? 1 : 0);
        cv.put(UserColumns.IS_CONNECTED_LINKEDIN, user.oAuthConnectedToLinkedIn ? 1 : 0);
        cv.put(UserColumns.WANTS_MESSAGE, user.allowMessaging ? 1 : 0);
        return cv;
    }

    /**
     * A connection row: followingUserId follows connectionUserId.
     */
    public static ContentValues getContentValuesForConnection(String connectionUserId, String followingUserId) {
        ContentValues cv = new ContentValues();
        cv.put(ConnectionColumns.CONNECTION_USER_ID, connectionUserId);
        cv.put(ConnectionColumns.FOLLOWING_USER_ID, followingUserId);
        return cv;
    }

    /**
     * The server id; the same as getId().
     */
    public String getUserId() {
        return id;
    }

    /**
     * "First Last", without the missing parts.
     */
    @Override
    public String getName() {
        // Person lists show this value, so a user with neither first nor last name shows an empty
        // string here; createUserViewName is the variant that falls back to the user name.
        return createFullUserNameString();
    }

    public String createFullUserNameString() {
        StringBuilder sb = new StringBuilder();
        if (StringUtils.isNotBlank(firstName)) {
            sb.append(firstName.trim());
        }
        if (StringUtils.isNotBlank(lastName)) {
            // The space is added only when a first name was already appended, e.g. (" Ann ",
            // "Lee") gives "Ann Lee", (null, "Lee") gives "Lee", and two blank names give "".
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(lastName.trim());
        }
        return sb.toString();
    }

    /**
     * The name shown for the user: the full name, or the user name when there is none.
     */
    public String createUserViewName() {
        String name = createFullUserNameString();
        // The fallback applies only when the full name is empty and userName is not null, e.g. no
        // names with userName "ann.lee" gives "ann.lee", while no names with a null userName gives
        // "".
        return name.isEmpty() && userName != null ? userName : name;
    }

    /**
     * Upper-case first letters of first and last name, e.g. "JS" for John Smith.
     */
    public String getInitials() {
        StringBuilder sb = new StringBuilder();
        if (StringUtils.isNotBlank(firstName)) {
            // Trimming first keeps a leading space from becoming the initial, and isNotBlank
            // guarantees a character remains after the trim; e.g. (" ann", "lee") gives "AL", and
            // a first name alone gives a single letter.
            sb.append(firstName.trim().charAt(0));
        }
        if (StringUtils.isNotBlank(lastName)) {
            sb.append(lastName.trim().charAt(0));
        }
        // Upper-casing runs once on the joined letters, using the default locale.
        return sb.toString().toUpperCase();
    }

    /**
     * A profile is set up once it has a first and a last name.
     */
    public boolean isProfileSetup() {
        // Whitespace-only names count as missing, the same test the name helpers use, so any user
        // passing this check has a non-empty full name.
        return StringUtils.isNotBlank(firstName) && StringUtils.isNotBlank(lastName);
    }

    @Override
    public HorizontalPersonListView.Person.PersonType getPersonType() {
        // Always USER; Showup returns the same type, so a showup and its user are drawn alike in a
        // person list.
        return HorizontalPersonListView.Person.PersonType.USER;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getFacebookUserId() {
        return facebookUserId;
    }

    public void setFacebookUserId(String facebookUserId) {
        this.facebookUserId = facebookUserId;
    }

    public String getLinkedInId() {
        return linkedInId;
    }

    public void setLinkedInId(String linkedInId) {
        this.linkedInId = linkedInId;
    }

    public String getTwitterUserName() {
        return twitterUserName;
    }

    public void setTwitterUserName(String twitterUserName) {
        this.twitterUserName = twitterUserName;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public int getPoints() {
        return points;
    }

    public int getScore() {
        return score;
    }

    public boolean isGuest() {
        return isGuest;
    }

    public boolean isExhibitor() {
        return isExhibitor;
    }

    public boolean isOAuthConnectedToFacebook() {
        return oAuthConnectedToFacebook;
    }

    public boolean isOAuthConnectedToTwitter() {
        return oAuthConnectedToTwitter;
    }

    public void setOAuthConnectedToTwitter(boolean connected) {
        this.oAuthConnectedToTwitter = connected;
    }

    public boolean isOAuthConnectedToLinkedIn() {
        return oAuthConnectedToLinkedIn;
    }

    public void setOAuthConnectedToLinkedIn(boolean connected) {
        this.oAuthConnectedToLinkedIn = connected;
    }

    public boolean isAllowMessaging() {
        return allowMessaging;
    }

    public void setAllowMessaging(boolean allowMessaging) {
        this.allowMessaging = allowMessaging;
    }

    public List<Integer> getUserGroups() {
        return userGroups;
    }

    public void setUserGroups(List<Integer> userGroups) {
        this.userGroups = userGroups;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof admits subclasses of User, so a subclass instance with the same id equals a
        // plain User.
        if (!(o instanceof User)) {
            return false;
        }
        // Only the ids are compared; names, flags and counters are ignored, so an incomplete and a
        // complete copy of the same user are equal.
        return ObjectUtils.isEqual(id, ((User) o).id);
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, with a null id as 0, to stay in step with equals; changing one
        // without the other breaks hash-based collections of users.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // Only the id and names are printed; email, phone and the other fields are left out.
        return "User [id=" + id + ", firstName=" + firstName + ", lastName=" + lastName + "]";
    }
}

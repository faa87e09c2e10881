/*
 * Holds one like of a check-in, naming the liker both by id and as a full user. The setters allow
 * building one locally.
 */
package me.welretor.api.model.v2;

/**
 * A like of a check-in (status update) by a user.
 */
public class LikeCheckIn extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String checkInId;
    /**
     * userId and user are set separately; neither setter updates the other, so they can disagree
     * if only one is changed.
     */
    private String userId;
    private User user;

    public String getCheckInId() {
        return checkInId;
    }

    public void setCheckInId(String checkInId) {
        this.checkInId = checkInId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}

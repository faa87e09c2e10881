package me.welretor.api.model.v2;

/**
 * One follow of the user dump: the other user of a follower or following link.
 */
public class FollowLink extends BaseModel {

    private static final long serialVersionUID = 1L;

    /**
     * The other user of the link. Which side of the follow they are on is not recorded here.
     */
    private User user;

    public User getUser() {
        return user;
    }
}

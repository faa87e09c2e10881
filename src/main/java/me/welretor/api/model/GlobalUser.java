package me.welretor.api.model;

import java.io.Serializable;

/**
 * The account signed in across events: its id and password token sign the calls made before an
 * event is chosen (SigningMethod.GLOBAL_USER_PASSWORD_TOKEN).
 */
public class GlobalUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * With id, this signs the calls made before an event is chosen, and it is part of any
     * serialized copy of this object.
     */
    private String passwordToken;
    private String emailAddress;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPasswordToken() {
        return passwordToken;
    }

    public void setPasswordToken(String passwordToken) {
        this.passwordToken = passwordToken;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }
}

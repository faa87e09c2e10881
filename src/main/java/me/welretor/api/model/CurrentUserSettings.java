/*
 * Holds one setting of the signed-in user, whether messaging is allowed, serializable and read or
 * changed through its getter and setter.
 */
package me.welretor.api.model;

import java.io.Serializable;

/**
 * The signed-in user's settings (users/me/settings).
 */
public class CurrentUserSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean allowMessaging;

    public boolean isAllowMessaging() {
        return allowMessaging;
    }

    public void setAllowMessaging(boolean allowMessaging) {
        this.allowMessaging = allowMessaging;
    }
}

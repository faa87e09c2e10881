package me.welretor.social;

import me.welretor.api.model.v2.User;

/**
 * Told the current user as the server has it after a change of the user's social accounts.
 */
public interface UpdateUserCallback {
    /**
     * user is the server's copy of the current user after the social accounts changed.
     */
    void userUpdated(User user);
}

package me.welretor.api.model.v2;

/**
 * The kinds of the user's own actions that are synced (user_sync rows, offline sync state).
 * The ordinal is stored in the database, so append new values at the end only.
 */
public enum UserAction {
    /**
     * FAVORITE is stored as 0 and SHOWUP as 5. Inserting or moving a constant renumbers every
     * constant after it.
     */
    FAVORITE,
    RATING,
    FOLLOWER,
    FOLLOWING,
    LIKE,
    SHOWUP,
    SURVEY_RESPONSE
}

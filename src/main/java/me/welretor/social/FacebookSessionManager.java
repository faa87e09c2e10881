package me.welretor.social;

import android.content.Context;
import android.content.Intent;

import me.welretor.StateManager;

/**
 * STAND-IN for the Facebook SDK session (Facebook is an outside sign-in service that cannot be
 * reached here). Opening a session reports the account connected at once, with a Facebook user id
 * made from the app's user id; closing it reports the account disconnected. No Facebook login
 * screen is shown and no activity result is expected.
 */
public class FacebookSessionManager {

    public enum FacebookState {
        READ_PERM_GRANTED, READ_PERM_REVOKED
    }

    public interface FacebookCallback {
        void updateFacebookUserId(String facebookUserId);

        void updateUIState(FacebookState facebookState);
    }

    private final Context mContext;
    private FacebookCallback mCallback;

    public FacebookSessionManager(Context context, FacebookCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    public void openSessionForRead() {
        if (mCallback != null) {
            // The id is set before the state, so the interface already has the id when it reacts
            // to READ_PERM_GRANTED. Example: user id "42" gives "fb42".
            mCallback.updateFacebookUserId("fb" + StateManager.getUserId(mContext));
            mCallback.updateUIState(FacebookState.READ_PERM_GRANTED);
        }
    }

    public void closeSession(boolean clearToken) {
        if (mCallback != null) {
            // When clearToken is false, the last Facebook user id is kept and only the state
            // changes.
            if (clearToken) {
                mCallback.updateFacebookUserId(null);
            }
            mCallback.updateUIState(FacebookState.READ_PERM_REVOKED);
        }
    }

    public void updateSessionData(int requestCode, int resultCode, Intent data) {
        // The stand-in opens no login screen, so there is no result to take in.
    }

    /**
     * After this call, opening and closing a session call nothing. Call it when the owner goes
     * away so the callback is no longer held.
     */
    public void clearFacebookSM() {
        mCallback = null;
    }
}

/*
 * Both entry points send one request and pass its success to userUpdated. userUpdated is the only
 * place the event is posted and the callback called. Only the success path is handled here;
 * failures get whatever NetworkRequestCallBack does by default.
 */
package me.welretor.social;

import android.content.Context;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.OAuthPartner;
import me.welretor.api.model.v2.User;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.events.SocialNetworkStateUpdatedEvent;

/**
 * Stores the current user's social network accounts on the event server: a field of the user
 * (PUT users/{me}) or the deletion of an OAuth token (DELETE users/me/oauthtokens/{partner}).
 * Each change is posted as a SocialNetworkStateUpdatedEvent and passed to the callback, if any.
 */
public class BaseSocialProvider {

    /**
     * Sends a one-entry change map, so each call changes a single field. What gets posted is the
     * user the server returns, not the locally stored one.
     */
    public void updateUser(String key, String value, Context context, final UpdateUserCallback delegate) {
        HashMap<String, String> userDelta = new HashMap<>();
        userDelta.put(key, value);
        ServerApi.updateUser(userDelta, new NetworkRequestCallBack<User>() {
            @Override
            protected void handleResponse(ApiResponse<User> response) {
                userUpdated(response.getValue(), delegate);
            }
        });
    }

    /**
     * Static, unlike updateUser, so it can be called without an instance.
     */
    public static void deleteToken(final Context context, final OAuthPartner partner, final UpdateUserCallback delegate) {
        ServerApi.deleteOauthToken(partner, new NetworkRequestCallBack<Boolean>() {
            @Override
            protected void handleResponse(ApiResponse<Boolean> response) {
                // The server answers only with a Boolean, so the flag is cleared on the locally
                // stored user instead. Only TWITTER and LINKEDIN clear a flag; any other partner
                // posts the user unchanged.
                User user = StateManager.getUser(context);
                if (user != null) {
                    if (partner == OAuthPartner.TWITTER) {
                        user.setOAuthConnectedToTwitter(false);
                    } else if (partner == OAuthPartner.LINKEDIN) {
                        user.setOAuthConnectedToLinkedIn(false);
                    }
                }
                userUpdated(user, delegate);
            }
        });
    }

    /**
     * A null user ends here silently, with no event and no callback. This happens when there is no
     * stored user or the response carries no value.
     */
    private static void userUpdated(User user, UpdateUserCallback delegate) {
        if (user == null) {
            return;
        }
        EventBus.getDefault().post(new SocialNetworkStateUpdatedEvent(user));
        if (delegate != null) {
            delegate.userUpdated(user);
        }
    }
}

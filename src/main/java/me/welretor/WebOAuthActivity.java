/*
 * STAND-IN: Twitter and LinkedIn web OAuth sign-in (outside services that can't be reached here).
 * Instead of the networks' sign-in pages it reports the account connected at once: it stores a
 * stand-in token for the user on the event server, as the real flow does after the network's
 * redirect.
 */
package me.welretor;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.OAuthPartner;
import me.welretor.api.model.v2.User;
import me.welretor.api.model.v2.requests.OAuthTokenRequest;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.events.SocialNetworkStateUpdatedEvent;

/**
 * Connects the current user's social account; the extra "MODE" names the network (1 Twitter,
 * 3 LinkedIn). On success the user is marked connected and a SocialNetworkStateUpdatedEvent is
 * posted; the screen then closes.
 */
public class WebOAuthActivity extends ActionBarActivity {

    public static final String MODE = "MODE";
    public static final int MODE_TWITTER = 1;
    public static final int MODE_LINKEDIN = 3;

    private static final String STAND_IN_TOKEN = "stand-in-token";
    private static final String STAND_IN_SECRET = "stand-in-secret";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or unknown MODE reads as 0, which matches neither network, so the screen
        // closes at once without calling the server or setting a result.
        final int mode = getIntent().getIntExtra(MODE, 0);
        final OAuthPartner partner;
        if (mode == MODE_TWITTER) {
            partner = OAuthPartner.TWITTER;
        } else if (mode == MODE_LINKEDIN) {
            partner = OAuthPartner.LINKEDIN;
        } else {
            finish();
            return;
        }
        // The user is marked connected only after the server accepts the token; a failure leaves
        // the stored user as it was.
        ServerApi.createOauthToken(partner, new OAuthTokenRequest(STAND_IN_TOKEN, STAND_IN_SECRET), new NetworkRequestCallBack<Boolean>() {
            @Override
            protected void handleResponse(ApiResponse<Boolean> apiResponse) {
                // With no stored user nothing is marked or posted, yet the toast still shows and
                // the result is RESULT_OK.
                User user = StateManager.getUser(WebOAuthActivity.this);
                if (user != null) {
                    // partner can only be TWITTER or LINKEDIN here, so the else branch is
                    // LinkedIn.
                    if (partner == OAuthPartner.TWITTER) {
                        user.setOAuthConnectedToTwitter(true);
                    } else {
                        user.setOAuthConnectedToLinkedIn(true);
                    }
                    // Stored before the event is posted, so anything that reads the stored user on
                    // the event sees the new flag.
                    StateManager.setUser(WebOAuthActivity.this, user);
                    EventBus.getDefault().post(new SocialNetworkStateUpdatedEvent(user));
                }
                Toast.makeText(WebOAuthActivity.this, R.string.web_oauth_connected, Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            protected void handleServerError(ResponseException e) {
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            protected void handleNoNetwork(ResponseException e) {
                // No network ends the same way as a server error: RESULT_CANCELED and no toast.
                handleServerError(e);
            }
        });
    }
}

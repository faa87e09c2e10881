package me.welretor.api.model.v2.requests;

/**
 * The token (and secret, for OAuth 1 networks) of a social account the user connected, sent to
 * users/me/oauthtokens/{partner}.
 */
public class OAuthTokenRequest {

    private String token;
    /**
     * Null for networks that need the token alone.
     */
    private String tokenSecret;

    public OAuthTokenRequest(String token, String tokenSecret) {
        this.token = token;
        this.tokenSecret = tokenSecret;
    }
}

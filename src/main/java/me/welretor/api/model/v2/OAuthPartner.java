package me.welretor.api.model.v2;

/**
 * A social network a user can link; getValue() is the partner's segment in
 * users/me/oauthtokens/{partner}.
 */
public enum OAuthPartner {
    /**
     * getValue() goes into the URL path, so these lowercase strings must not change.
     */
    FACEBOOK("facebook"),
    TWITTER("twitter"),
    LINKEDIN("linkedin");

    private final String value;

    OAuthPartner(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

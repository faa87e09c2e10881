package me.welretor.api;

/**
 * How a request is signed (OAuth 1.0a, see OAuthConsumerFactory): with the event user's token,
 * with the global (cross-event) user's token, or with the bundle key and secret alone.
 */
public enum SigningMethod {
    USER_PASSWORD_TOKEN,
    GLOBAL_USER_PASSWORD_TOKEN,
    NONE
}

package me.welretor.api.services;

import com.android.volley.VolleyError;

/**
 * An error reported by the event API (its message and error code), or a transport failure.
 * The error code 1000 means no network connection.
 */
public class ResponseException extends VolleyError {

    public static final int NO_NETWORK = 1000;

    private int errorCode;

    /**
     * Leaves the error code at 0. That matches no code, including NO_NETWORK.
     */
    public ResponseException(String message) {
        super(message);
    }

    public ResponseException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

/*
 * Holds one decoded reply. BaseJsonParser fills it from JSON, and parseJSONFirstV2 rebuilds it
 * with the full constructor, replacing a list value with its first element while keeping the
 * status fields and confirmation.
 */
package me.welretor.api.impl.base;

import me.welretor.api.model.Confirmation;

/**
 * The event API's reply envelope: {"Success":true,"Value":...,"Message":null,"ErrorCode":0}; the
 * reply to a scored action also carries the points and badges it won ("Confirmation").
 */
public class ApiResponse<T> {

    /**
     * Gson maps each field name to its JSON key under the UpperCamelCase policy (success to
     * Success), so renaming a field breaks parsing of that key.
     */
    private boolean success;
    private String message;
    private int errorCode;
    private T value;
    private Confirmation confirmation;

    public ApiResponse() {
    }

    public ApiResponse(boolean success, String message, int errorCode, T value, Confirmation confirmation) {
        this.success = success;
        this.message = message;
        this.errorCode = errorCode;
        this.value = value;
        this.confirmation = confirmation;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public T getValue() {
        return value;
    }

    public Confirmation getConfirmation() {
        return confirmation;
    }

    @Override
    public String toString() {
        // The confirmation is not printed, and value is shown through its own toString.
        return "ApiResponse{success=" + success + ", errorCode=" + errorCode + ", message=" + message
                + ", value=" + value + "}";
    }
}

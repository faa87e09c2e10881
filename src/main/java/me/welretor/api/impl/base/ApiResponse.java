package me.welretor.api.impl.base;

/**
 * The event API's reply envelope: {"Success":true,"Value":...,"Message":null,"ErrorCode":0}.
 */
public class ApiResponse<T> {

    private boolean success;
    private String message;
    private int errorCode;
    private T value;

    public ApiResponse() {
    }

    public ApiResponse(boolean success, String message, int errorCode, T value) {
        this.success = success;
        this.message = message;
        this.errorCode = errorCode;
        this.value = value;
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

    @Override
    public String toString() {
        return "ApiResponse{success=" + success + ", errorCode=" + errorCode + ", message=" + message
                + ", value=" + value + "}";
    }
}

package me.welretor.util.offline;

/**
 * Told how an offline task (e.g. a lead upload) ended; request is the object the task sent.
 */
public interface TaskCallback {
    void onSuccess(Object response, Object request);

    /**
     * Both methods get the request, so one callback can tell apart the tasks it serves.
     */
    void onTaskFailed(Exception exception, Object request);
}

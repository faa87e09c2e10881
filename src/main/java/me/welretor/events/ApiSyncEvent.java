package me.welretor.events;

/**
 * Posted on the EventBus while the offline queue syncs.
 */
public class ApiSyncEvent {

    private final ApiSyncStatus mStatus;

    /**
     * Takes any status, including null; no check is made.
     */
    public ApiSyncEvent(ApiSyncStatus status) {
        mStatus = status;
    }

    public ApiSyncStatus getStatus() {
        return mStatus;
    }
}

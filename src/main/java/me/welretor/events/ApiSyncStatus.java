package me.welretor.events;

/**
 * Sync state of a local change or of a background sync run.
 */
public enum ApiSyncStatus {
    /**
     * Each value is used either for a single change or for a whole sync run.
     */
    SYNC_COMPLETE,
    SYNCING,
    NOT_SYNCED,
    NO_NETWORK,
    NOTHING_TO_SYNC,
    ERROR
}

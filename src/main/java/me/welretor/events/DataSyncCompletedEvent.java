package me.welretor.events;

/**
 * Posted on the EventBus when a data sync from the server has been stored.
 */
public class DataSyncCompletedEvent {
}

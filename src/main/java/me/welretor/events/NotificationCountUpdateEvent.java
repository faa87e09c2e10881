package me.welretor.events;

/**
 * Posted on the EventBus with the current user's number of unread notifications.
 */
public class NotificationCountUpdateEvent {

    private final int mCount;

    /**
     * NotificationsManager posts 0 when the count query returns no row.
     */
    public NotificationCountUpdateEvent(int count) {
        mCount = count;
    }

    public int getCount() {
        return mCount;
    }
}

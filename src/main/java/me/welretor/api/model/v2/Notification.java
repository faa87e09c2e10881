/*
 * Converts a parsed notification into a row of the notifications table; its only logic is in
 * getContentValuesForNotification. The source user is reduced to its id there, and the server's
 * disabled flag is folded into the row's hidden column. Getters expose what a screen shows: the
 * source, the type and the message.
 */
package me.welretor.api.model.v2;

import android.content.ContentValues;

import me.welretor.db.tables.NotificationsTable.NotificationsColumns;

/**
 * A notification for the signed-in user (user dump "Notifications"): what happened (type,
 * message), who caused it (source) and where it leads (route, target).
 */
public class Notification extends BaseModel {

    private static final long serialVersionUID = 1L;

    private User source;
    private String type;
    private String message;
    private String route;
    private String targetId;
    private boolean isHidden;
    private boolean isRead;

    /**
     * The notifications row; the source user is stored separately in user.
     */
    public static ContentValues getContentValuesForNotification(Notification notification) {
        // Static and reading fields directly, so it can turn any notification in a parsed list
        // into a row without needing an instance method.
        ContentValues cv = new ContentValues();
        cv.put(NotificationsColumns.NOTIFICATION_ID, notification.id);
        // A notification without a source gets a null source id, so it can still be stored.
        cv.put(NotificationsColumns.NOTIFICATION_SOURCE_ID, notification.source == null ? null : notification.source.getId());
        cv.put(NotificationsColumns.NOTIFICATION_TYPE, notification.type);
        cv.put(NotificationsColumns.NOTIFICATION_MESSAGE, notification.message);
        cv.put(NotificationsColumns.NOTIFICATION_ROUTE, notification.route);
        cv.put(NotificationsColumns.NOTIFICATION_TARGET_ID, notification.targetId);
        // The inherited updated date is stored as epoch milliseconds, or null when absent.
        cv.put(NotificationsColumns.NOTIFICATION_UPDATED, notification.updated == null ? null : notification.updated.getTime());
        // Either flag hides the row: hidden false and disabled true still give 1, so a
        // notification the server disabled is kept but not shown rather than deleted.
        cv.put(NotificationsColumns.NOTIFICATION_IS_HIDDEN, notification.isHidden || notification.isDisabled() ? 1 : 0);
        // Read state is stored as 1 or 0 apart from the hidden flag, so a hidden notification
        // keeps whether it was read.
        cv.put(NotificationsColumns.NOTIFICATION_IS_READ, notification.isRead ? 1 : 0);
        return cv;
    }

    public User getSource() {
        return source;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}

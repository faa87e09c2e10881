package me.welretor.views;

import android.database.Cursor;
import android.database.MatrixCursor;

import me.welretor.WelreTorApplication;
import me.welretor.image.Utils;

/**
 * The user-group rows (columns as UtilCursor.IGroupsQuery: _id, group_id, group_name) for the
 * people list's navigation, led by the fixed entries: "All" (group id 1) when wanted, then "Your
 * Matches" (group id 0) when wanted. Stored rows with the fixed ids are replaced by these.
 */
public class UserGroupsNavigationCursor extends MatrixCursor {

    /**
     * Both fixed ids double as their rows' _id; any stored group with id 0 or 1 is dropped below,
     * so each fixed entry appears at most once.
     */
    private static final long ALL_GROUP_ID = 1;
    private static final long YOUR_MATCHES_GROUP_ID = 0;

    public UserGroupsNavigationCursor(Cursor groups, boolean showAll, boolean showYourMatches) {
        // Columns are copied from the source, but addFixedRow fills positions 0, 1 and 2 directly,
        // so the source must have at least three columns in the order _id, group_id, name.
        super(groups.getColumnNames());
        int columns = groups.getColumnCount();
        if (showAll) {
            addFixedRow(columns, ALL_GROUP_ID, Utils.getLocalizeString(WelreTorApplication.getInstance(), "All"));
        }
        if (showYourMatches) {
            addFixedRow(columns, YOUR_MATCHES_GROUP_ID, Utils.getLocalizeString(WelreTorApplication.getInstance(), "Your Matches"));
        }
        if (groups.moveToFirst()) {
            do {
                long groupId = groups.getLong(1);
                if (groupId == ALL_GROUP_ID || groupId == YOUR_MATCHES_GROUP_ID) {
                    // In a do-while, continue jumps to the moveToNext() condition, so skipping a
                    // row still advances the cursor.
                    continue;
                }
                Object[] row = new Object[columns];
                for (int i = 0; i < columns; i++) {
                    // Every value is copied as a string, including _id and group_id.
                    row[i] = groups.getString(i);
                }
                addRow(row);
            } while (groups.moveToNext());
        }
    }

    private void addFixedRow(int columns, long groupId, String name) {
        Object[] row = new Object[columns];
        row[0] = groupId;
        row[1] = groupId;
        row[2] = name;
        addRow(row);
    }
}

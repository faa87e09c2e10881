package me.welretor.api.model;

import android.database.Cursor;

/**
 * Reads a model's columns from a cursor by name, so the cursor constructors work with any
 * projection that holds the columns (a column the projection lacks reads as null / 0 / false).
 */
public final class CursorColumns {

    private CursorColumns() {
    }

    public static String getString(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        // getColumnIndex gives -1 for a column the projection lacks; a NULL value also reads as
        // null.
        return index < 0 || c.isNull(index) ? null : c.getString(index);
    }

    public static int getInt(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        // Unlike getString, a NULL value is not tested here, so the cursor's getInt decides the
        // result.
        return index < 0 ? 0 : c.getInt(index);
    }

    public static long getLong(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 ? 0L : c.getLong(index);
    }

    public static double getDouble(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 ? 0d : c.getDouble(index);
    }

    public static boolean getBoolean(Cursor c, String column) {
        // Any non-zero stored value is true; a missing column is false.
        return getInt(c, column) != 0;
    }

    /**
     * A date stored as epoch milliseconds; null when the column is missing or NULL.
     */
    public static java.util.Date getDate(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? null : new java.util.Date(c.getLong(index));
    }
}

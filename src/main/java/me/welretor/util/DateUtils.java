package me.welretor.util;

import android.content.res.Resources;

import java.util.Date;

import me.welretor.R;
import me.welretor.WelreTorApplication;

/**
 * Date checks and the relative times shown in lists ("5 minutes ago", "in 2 hours").
 */
public class DateUtils {

    private DateUtils() {
    }

    public static boolean isInPast(Date date) {
        // Strictly before now. A date equal to the current millisecond does not count as past.
        return date.getTime() < System.currentTimeMillis();
    }

    /**
     * How long ago the date was, e.g. "5 minutes ago", "Yesterday" or a date for older ones.
     */
    public static String getDisplayTimeForActivityFeed(Date date) {
        // The resolution is whole minutes, so times less than a minute apart are never shown in
        // seconds.
        return android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                android.text.format.DateUtils.MINUTE_IN_MILLIS, android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }

    /**
     * The time left until the date in its largest whole unit: "3 days", "2 hours", "15 minutes"
     * (at least one minute).
     */
    public static String getFutureDisplayTime(Date date) {
        Resources res = WelreTorApplication.getInstance().getResources();
        // Past dates clamp to 0 and so show as "1 minute".
        long millisLeft = Math.max(0, date.getTime() - System.currentTimeMillis());
        long minutes = millisLeft / android.text.format.DateUtils.MINUTE_IN_MILLIS;
        long hours = millisLeft / android.text.format.DateUtils.HOUR_IN_MILLIS;
        long days = millisLeft / android.text.format.DateUtils.DAY_IN_MILLIS;
        // Each unit truncates. 26 hours shows "1 day", 90 minutes "1 hour", 30 seconds "1 minute".
        if (days > 0) {
            return res.getQuantityString(R.plurals.core_days, (int) days, (int) days);
        } else if (hours > 0) {
            return res.getQuantityString(R.plurals.core_hours, (int) hours, (int) hours);
        }
        int shownMinutes = (int) Math.max(1, minutes);
        return res.getQuantityString(R.plurals.core_minutes, shownMinutes, shownMinutes);
    }
}

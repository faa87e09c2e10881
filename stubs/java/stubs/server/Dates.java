/*
 * STAND-IN: date helpers of the stand-in event API server (see EventServer).
 */
package stubs.server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Dates the stand-in writes (ISO 8601 UTC, seconds) and the forms it reads. */
final class Dates {

    private static final String[] READ_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss"
    };

    private Dates() {
    }

    static String format(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    static String now() {
        return format(new Date());
    }

    /** @return the date, or null when the text has none of the known forms */
    static Date parse(String text) {
        if (text == null) {
            return null;
        }
        // an unencoded "+" of a zone offset arrives as a space
        text = text.trim().replace(' ', '+');
        for (String pattern : READ_FORMATS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setLenient(false);
            try {
                java.text.ParsePosition position = new java.text.ParsePosition(0);
                Date date = format.parse(text, position);
                if (date != null && position.getIndex() == text.length()) {
                    return date;
                }
            } catch (RuntimeException ignored) {
                // next form
            }
        }
        return null;
    }

    static long millis(String text) {
        Date date = parse(text);
        return date == null ? 0 : date.getTime();
    }

}

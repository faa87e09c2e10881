/*
 * Converts between Date and ISO 8601 text. fromDate formats in UTC. toDate matches the trimmed
 * text against PATTERN, builds a Calendar in the zone given by the offset, and returns its
 * instant. Bad or null input throws ParseException with error offset 0.
 */
package me.welretor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ISO 8601 date-times as the event API sends and takes them. Written in UTC with milliseconds
 * ("2015-04-01T09:30:00.000Z"); read with or without seconds, fractions and a zone ("Z", "+02:00",
 * "+0200"; none means UTC).
 */
public class ISO8601 {

    /**
     * Groups: 1 to 3 are year, month and day; 4 and 5 are hour and minute; 6 is seconds; 7 is the
     * fraction; 8 is the zone. The time part is optional, so "2015-04-01" parses as midnight UTC,
     * and either 'T' or a space may separate it from the date.
     */
    private static final Pattern PATTERN = Pattern.compile(
            "(\\d{4})-(\\d{2})-(\\d{2})(?:[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d+))?)?)?"
                    + "\\s*(Z|[+-]\\d{2}(?::?\\d{2})?)?");

    private ISO8601() {
    }

    public static String fromDate(Date date) {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    public static String now() {
        return fromDate(new Date());
    }

    public static Date toDate(String iso8601string) throws ParseException {
        return toCalendar(iso8601string).getTime();
    }

    private static Calendar toCalendar(String iso8601string) throws ParseException {
        if (iso8601string == null) {
            throw new ParseException("null date", 0);
        }
        Matcher m = PATTERN.matcher(iso8601string.trim());
        if (!m.matches()) {
            throw new ParseException("Not an ISO 8601 date: " + iso8601string, 0);
        }
        TimeZone zone = TimeZone.getTimeZone("UTC");
        String zoneText = m.group(8);
        if (zoneText != null && !"Z".equals(zoneText)) {
            // Examples: "+05:30" gives digits "0530", hours "05", minutes "30" and zone
            // "GMT+05:30"; "-02" gives "GMT-02:00".
            String digits = zoneText.substring(1).replace(":", "");
            String hours = digits.substring(0, 2);
            String minutes = digits.length() > 2 ? digits.substring(2) : "00";
            zone = TimeZone.getTimeZone("GMT" + zoneText.charAt(0) + hours + ":" + minutes);
        }
        Calendar calendar = Calendar.getInstance(zone, Locale.US);
        // clear() zeroes every field, so the milliseconds stay 0 when there is no fraction.
        calendar.clear();
        // The text's month is 1-based, while Calendar months are 0-based.
        calendar.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                toInt(m.group(4)), toInt(m.group(5)), toInt(m.group(6)));
        String fraction = m.group(7);
        if (fraction != null) {
            // Only the first three digits are milliseconds.
            String millis = (fraction + "00").substring(0, 3);
            // The fraction is padded before it is cut: ".5" becomes "500" (500 ms), and ".123456"
            // becomes "123".
            calendar.set(Calendar.MILLISECOND, Integer.parseInt(millis));
        }
        return calendar;
    }

    private static int toInt(String value) {
        // A missing hour, minute or second group counts as 0.
        return value == null ? 0 : Integer.parseInt(value);
    }
}

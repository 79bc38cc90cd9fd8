/*
 * Formats epoch milliseconds as text with SimpleDateFormat; every method ends in formatWithZone,
 * and the others only fix the pattern, the zone or the locale.
 */
package app.date;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatter {

    public static String format(long utcMillis) {
        return formatDate("yyyy-MM-dd HH:mm:ss", utcMillis);
    }

    public static String formatYyyyMmDd(long utcMillis) {
        return formatDate("yyyyMMdd", utcMillis);
    }

    public static String formatDate(String pattern, long utcMillis) {
        return formatWithZone(pattern, utcMillis, TimeZone.getDefault(), Locale.getDefault());
    }

    public static String formatWithZone2(String pattern, long utcMillis, TimeZone zone, Locale locale) {
        return formatWithZone(pattern, utcMillis, zone, locale);
    }

    public static String formatWithZone(String pattern, long utcMillis, TimeZone zone, Locale locale) {
        if (pattern == null) return "";

        // A new formatter is made on each call, so no SimpleDateFormat, which is not thread-safe,
        // is shared; with zone UTC, 0 ms under the default pattern gives "1970-01-01 00:00:00".
        final SimpleDateFormat fmt = new SimpleDateFormat(pattern, locale);
        fmt.setTimeZone(zone);
        return fmt.format(utcMillis);
    }

}

package timeutil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Local-time texts of a time in ms. */
public class TimeFormatter {
    private static String format(String pattern, long timeMs) {
        // SimpleDateFormat is not thread-safe, so one per call keeps concurrent callers apart;
        // times are shown in the default zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMs));
    }

    /** "HH:mm", e.g. for a time of day from TimeIntervalConverter. */
    public static String format(long timeMs) {
        return format("HH:mm", timeMs);
    }

    /** "yyyy-MM-dd". */
    public static String formatDate(long timeMs) {
        return format("yyyy-MM-dd", timeMs);
    }

    /** "HH:mm:ss". */
    public static String formatTime(long timeMs) {
        return format("HH:mm:ss", timeMs);
    }
}

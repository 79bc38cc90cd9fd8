package datedebug;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes a millisecond time as local "yyyy-MM-dd HH:mm:ss" for the log.
 */
public class DateDebug {
    /**
     * The time is shown in the device's default time zone. Locale.US keeps the digits ASCII.
     */
    public static String format(long timeMs) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeMs));
    }
}

package timeutil;

import java.util.Calendar;

/** Alarm times: index files count seconds since the epoch, database alarms local-zone seconds. */
public class AlarmTimeUtils {

    public static long toMillis(long seconds) {
        return seconds * 1000L;
    }

    /** Database alarm times carry the zone and DST offsets of their date, as XmIndexAlarmFile reads them. */
    public static long dbTimeToMillis(long seconds) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(seconds * 1000L);
        // Offsets are those in force at that instant, so a summer date also loses the DST hour.
        // With UTC+1 and no DST, 3600 s gives 0 ms.
        return seconds * 1000L - now.get(Calendar.ZONE_OFFSET) - now.get(Calendar.DST_OFFSET);
    }

    /** bounds[0] and bounds[1]: the first and the last second of c's day, in epoch seconds. */
    public static void fillDayBounds(Calendar c, long[] bounds) {
        Calendar day = CalendarUtils.startOfDay(c);
        bounds[0] = day.getTimeInMillis() / 1000L;
        // Always 86399 seconds after bounds[0].
        bounds[1] = bounds[0] + 24 * 3600 - 1;
    }
}

package timeutil;

import java.util.Calendar;

/** Day arithmetic on calendars. */
public class CalendarUtils {
    /** A copy of c at 00:00:00.000 of its day. */
    public static Calendar startOfDay(Calendar c) {
        // Cloned, so the caller's calendar stays unchanged.
        Calendar day = (Calendar) c.clone();
        setTime(day, 0, 0, 0);
        return day;
    }

    public static Calendar toDayStart(Calendar c) { return startOfDay(c); }

    /** Moves c to the midnight that ends its day. */
    public static void toEndOfDay(Calendar c) {
        setTime(c, 0, 0, 0);
        // The time is cleared before a day is added, so 15 May 10:30 becomes 16 May 00:00.
        c.add(Calendar.DAY_OF_MONTH, 1);
    }

    /** Sets c to 00:00:00.000 of its day. */
    public static void clearTime(Calendar c) {
        setTime(c, 0, 0, 0);
    }

    /** Drops the milliseconds. */
    public static void normalize(Calendar c) {
        c.set(Calendar.MILLISECOND, 0);
    }

    public static void setTime(Calendar c, int hour, int minute, int second) {
        // HOUR_OF_DAY runs 0 to 23, unlike HOUR, which is the 12-hour field.
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        c.set(Calendar.MILLISECOND, 0);
    }

    public static void addMillis(Calendar c, long ms) {
        // Goes through epoch ms, so across a DST change adding 24 h lands on a different clock
        // hour.
        c.setTimeInMillis(c.getTimeInMillis() + ms);
    }

    public static boolean isSameDay(Calendar a, Calendar b) {
        // YEAR and DAY_OF_YEAR are each read in their own calendar's zone.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** Whether a time in ms is set (after the epoch). */
    public static boolean validate(long timeMs) {
        // 0 and negative values count as unset.
        return timeMs > 0;
    }
}

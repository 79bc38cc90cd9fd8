package timeutil;

import java.util.Calendar;

/** Turns minutes after midnight into times, and a day into its range in local seconds. */
public class TimeIntervalConverter {
    /** Today at the given number of minutes after midnight, in ms. */
    public static long fromMinutes(int minutes) {
        Calendar c = CalendarUtils.startOfDay(Calendar.getInstance());
        // 90 gives 01:30 today; values over 1440 roll into the next day.
        c.add(Calendar.MINUTE, minutes);
        return c.getTimeInMillis();
    }

    public static long toTime(int minutes) { return fromMinutes(minutes); }
    public static long fromInterval(int minutes) { return fromMinutes(minutes); }
    public static long convert(int minutes) { return fromMinutes(minutes); }

    /** Writes the day of the calendar as {first second, last second} in epoch seconds. */
    public static void fillRange(Calendar day, long[] out) {
        AlarmTimeUtils.fillDayBounds(day, out);
    }

    /**
     * Writes the day of the calendar as {first second, last second} in local seconds (epoch
     * seconds plus the zone and DST offset), the form the alarm records keep.
     */
    public static void toTimeRange(Calendar day, long[] out) {
        Calendar start = CalendarUtils.startOfDay(day);
        // The offset is read at the day's midnight, so a DST switch later that day does not change
        // it.
        long offset = start.get(Calendar.ZONE_OFFSET) + start.get(Calendar.DST_OFFSET);
        out[0] = (start.getTimeInMillis() + offset) / 1000L;
        CalendarUtils.toEndOfDay(start);
        // The next midnight minus one second: a start of 0 local seconds gives 86399 on a 24-hour
        // day.
        out[1] = (start.getTimeInMillis() + offset) / 1000L - 1L;
    }
}

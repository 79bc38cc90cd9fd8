package com.nordaren.utils;

import java.util.TimeZone;

/**
 * The phone's time zone offset from UTC, without daylight saving.
 */
public class TimeZoneUtil {
    public static long getRawOffsetMillis() {
        // In ms: UTC+1 gives 3,600,000 whether or not summer time applies.
        return TimeZone.getDefault().getRawOffset();
    }

    public static long getRawOffset() {
        return getRawOffsetMillis();
    }
}

package com.nordaren.utils;

import android.text.format.Time;

/**
 * Logs times while debugging the timeline.
 */
public class TimeDebug {
    public static void print(Time time) {
        // A null time logs as "null" instead of throwing.
        ThreadLog.debug("time: " + (time == null ? "null" : time.format("%Y-%m-%d %H:%M:%S")));
    }

    public static void printSeconds(long seconds) {
        // Takes seconds and scales them to ms.
        ThreadLog.debug("time: " + TimeUtil.formatTime(seconds * 1000L));
    }
}

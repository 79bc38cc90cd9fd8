package com.nordaren.utils;

import android.text.format.Time;

/**
 * Times as text for logs.
 */
public class TimeFormatUtil {
    public static String format(Time time) {
        // Same pattern as TimeDebug.print; null gives the text "null".
        return time == null ? "null" : time.format("%Y-%m-%d %H:%M:%S");
    }
}

package com.nordaren.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamps for the statistics and log records.
 */
public class TimeUtil {
    /** Log records older than this many days are uploaded or dropped. */
    private static final long KEEP_DAYS = 7;

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static String formatTime(long timeMs) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(timeMs));
    }

    public static String currentTime() {
        return formatTime(System.currentTimeMillis());
    }

    /** The time (ms) before which log records count as old. */
    public static long getCutoffTime() {
        // 7 days is 7 * 24 * 3600 * 1000 = 604,800,000 ms; the long KEEP_DAYS keeps the product in
        // long arithmetic.
        return System.currentTimeMillis() - KEEP_DAYS * 24 * 3600 * 1000L;
    }
}

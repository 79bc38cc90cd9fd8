package com.nordaren.utils.log;

import app.calviza.util.log.LogUtil;

/**
 * Tagged log calls of the app, written through LogUtil.
 */
public class Logger {
    public static void log(String tag, String msg) {
        // Lines read "[tag]msg" with no space; log and info write the same, as do d and debug.
        LogUtil.i("[" + tag + "]" + msg);
    }

    public static void d(String tag, String msg) {
        LogUtil.d("[" + tag + "]" + msg);
    }

    public static void debug(String tag, String msg) {
        LogUtil.d("[" + tag + "]" + msg);
    }

    public static void info(String tag, String msg) {
        LogUtil.i("[" + tag + "]" + msg);
    }

    public static void verbose(String tag, String msg) {
        LogUtil.v("[" + tag + "]" + msg);
    }

    public static void error(String tag, String msg) {
        LogUtil.e("[" + tag + "]" + msg);
    }

    /** The current time in ms, as text, for log lines. */
    public static String timestamp() {
        // Epoch milliseconds, not a formatted date.
        return String.valueOf(System.currentTimeMillis());
    }
}

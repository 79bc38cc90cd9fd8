package com.nordaren.utils.log;

import app.calviza.util.log.LogUtil;

/**
 * Tagged log calls of the app's screens and services: Logger under the short names they use.
 */
public class AppLogger extends Logger {
    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void v(String tag, String msg) {
        verbose(tag, msg);
    }

    /** "Class.method(line)" of the code that called the caller. */
    public static String getCallerInfo() {
        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        // Frame 4 is fixed: calling through another helper shifts which frame is reported. A
        // shorter stack gives an empty string.
        return st.length > 4 ? LogUtil.formatElement(st[4]) : "";
    }
}

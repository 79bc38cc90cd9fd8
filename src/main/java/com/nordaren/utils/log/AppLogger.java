package com.nordaren.utils.log;

import app.calviza.util.log.LogUtil;

/**
 * Tagged log calls of the app's screens and services, written through LogUtil.
 */
public class AppLogger {
    public static void d(String tag, String msg) {
        LogUtil.d("[" + tag + "]" + msg);
    }

    public static void i(String tag, String msg) {
        LogUtil.i("[" + tag + "]" + msg);
    }

    public static void info(String tag, String msg) {
        LogUtil.i("[" + tag + "]" + msg);
    }

    public static void v(String tag, String msg) {
        LogUtil.v("[" + tag + "]" + msg);
    }

    /** "Class.method(line)" of the code that called the caller. */
    public static String getCallerInfo() {
        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        return st.length > 4 ? LogUtil.formatElement(st[4]) : "";
    }
}

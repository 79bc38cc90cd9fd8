package com.nordaren.utils;

import android.util.Log;

/**
 * Logs which worker thread an SDK task runs on.
 */
public class ThreadLog {
    private static final String TAG = "ThreadLog";

    public static void log(String msg) {
        // The thread name is appended: "load" on the main thread logs "load [main]".
        Log.d(TAG, msg + " [" + Thread.currentThread().getName() + "]");
    }

    public static void logThread(String msg) {
        log(msg);
    }

    public static void debug(String msg) {
        log(msg);
    }
}

package com.nordaren.utils;

/**
 * Logs the thread an SDK task runs on (same log as ThreadLog).
 */
public class TraceLog {
    public static void trace(String msg) {
        ThreadLog.log(msg);
    }

    public static String currentThreadName() {
        // Name of the calling thread, for tagging SDK task logs.
        return Thread.currentThread().getName();
    }
}

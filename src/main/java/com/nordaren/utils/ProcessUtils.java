package com.nordaren.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

/**
 * Which process the app runs in, and whether a child process still runs.
 */
public class ProcessUtils {
    /** True in the app's main process, whose name is the package name. */
    public static boolean isMainProcess(Context context, String packageName) {
        // Application.getProcessName needs API 28; when it gives null, the running processes are
        // searched by pid.
        String name = Application.getProcessName();
        if (name == null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null && am.getRunningAppProcesses() != null) {
                for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                    if (info.pid == Process.myPid()) {
                        name = info.processName;
                    }
                }
            }
        }
        // A name that can't be found counts as the main process.
        return name == null || name.equals(packageName);
    }

    public static boolean isAlive(java.lang.Process process) {
        return process != null && process.isAlive();
    }
}

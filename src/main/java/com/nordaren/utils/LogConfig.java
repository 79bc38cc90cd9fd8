package com.nordaren.utils;

import android.content.Context;

import app.calviza.util.log.LogUtil;

/**
 * Log level of the app: debug output when the app is debuggable, info otherwise.
 */
public class LogConfig {
    public static void refresh(Context context) {
        // FLAG_DEBUGGABLE comes from the build, so the level follows the build type.
        boolean debuggable = (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        LogUtil.dispatcher.level = debuggable ? LogUtil.DEBUG : LogUtil.INFO;
    }
}

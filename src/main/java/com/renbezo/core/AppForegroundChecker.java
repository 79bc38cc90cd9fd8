/*
 * Reports whether the host app is out of the foreground by finding its own process in the
 * ActivityManager process list, using the context from RtbSdk. A missing context, ActivityManager,
 * process list or matching process all count as background.
 */
package com.renbezo.core;

import android.app.ActivityManager;
import android.content.Context;

import com.fo.compat.RtbSdk;

import java.util.List;

public final class AppForegroundChecker {

    public static boolean isAppInBackground() {
        Context context = RtbSdk.getContext();
        if (context == null) {
            return true;
        }

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return true;
        }

        List<ActivityManager.RunningAppProcessInfo> processList = manager.getRunningAppProcesses();
        if (processList == null) {
            return true;
        }

        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo processInfo : processList) {
            if (processInfo.processName.equals(packageName)) {
                // Only an importance of exactly 100 or 200 counts as in front; any other value
                // means background.
                return processInfo.importance != 100 && processInfo.importance != 200;
            }
        }
        return true;
    }
}

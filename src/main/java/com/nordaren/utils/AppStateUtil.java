package com.nordaren.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Whether the app is in front, and which of its screens is on top.
 */
public class AppStateUtil {
    public static boolean isInBackground(Context context) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        // A larger importance is less important. Visible but unfocused still counts as in front;
        // anything below visible counts as background.
        return info.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }

    public static boolean isActivityOnTop(Context context, Class<?> activity) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> tasks = am == null ? null : am.getAppTasks();
        // Only the first of the app's tasks is looked at.
        if (tasks == null || tasks.isEmpty() || tasks.get(0).getTaskInfo().topActivity == null) {
            return false;
        }
        // Compared by fully qualified class name.
        return activity.getName().equals(tasks.get(0).getTaskInfo().topActivity.getClassName());
    }
}

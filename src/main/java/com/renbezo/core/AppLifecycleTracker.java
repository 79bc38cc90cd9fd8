/*
 * Tracks started activities so the app can tell foreground from background, and hands StartTask or
 * StopTask to the IO executor on each transition. init seeds the shared static counter by
 * reflecting into ActivityThread and registers LifecycleCallbacks once. After that,
 * onActivityStarted and onActivityStopped move the counter and the inBackground flag. The static
 * isAppInBackground instead asks ActivityManager directly and does not touch the counter.
 */
package com.renbezo.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public class AppLifecycleTracker {

    /**
     * Created eagerly; its one LifecycleCallbacks object is what init registers.
     */
    private static final AppLifecycleTracker instance = new AppLifecycleTracker();
    /**
     * Static and shared with the callbacks. A start seen at zero, or a stop that leaves zero or
     * less, is what triggers the start or stop task.
     */
    private static int activityCount = 0;
    private static boolean inBackground;
    /**
     * Read and written under the class lock in init, so registration happens at most once even
     * with concurrent callers.
     */
    private volatile boolean initialized;

    private final LifecycleCallbacks lifecycleCallbacks;

    private AppLifecycleTracker() {
        super();
        this.lifecycleCallbacks = new LifecycleCallbacks();
    }

    /**
     * Returns 1 when the process's ActivityThread holds any activity record and 0 otherwise, never
     * the real number of activities. Any reflection failure, such as a missing hidden field, is
     * swallowed and gives 0.
     */
    private static int probeActivityCount() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = activityThreadClass.getMethod("currentActivityThread");
            Object activityThread = currentActivityThreadMethod.invoke(null);

            // 通过反射获取 mActivities 列表
            Field mActivitiesField = activityThreadClass.getDeclaredField("mActivities");
            mActivitiesField.setAccessible(true);
            Map<?, ?> activities = (Map<?, ?>) mActivitiesField.get(activityThread);

            if (activities != null && activities.size() > 0) {
                // 目前有活动存在
                return 1;
            }
        } catch (Throwable ignored) {
        }
        return 0;
    }

    /**
     * Post-decrement returns the count before the change: a count of 2 returns 2 and leaves 1.
     */
    public static int decrementActivityCount() {
        return activityCount--;
    }

    public static AppLifecycleTracker getInstance() {
        return instance;
    }

    public static int getActivityCount() {
        return activityCount;
    }

    public static boolean setInBackground(boolean background) {
        // 设置是否置于后台
        inBackground = background;
        // Returns the argument unchanged so the call can be used as a value.
        return background;
    }

    /**
     * Post-increment returns the old value: a count of 0 returns 0 and leaves 1.
     */
    public static int incrementActivityCount() {
        return activityCount++;
    }


    /**
     * Same test as AppForegroundChecker but with the caller's context: true unless the app's own
     * process is listed with foreground or visible importance.
     */
    public static boolean isAppInBackground(Context context) {
        // 如果上下文为空，则返回true
        if (context == null) {
            return true;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            // 如果ActivityManager为空，则返回true
            return true;
        }

        List<ActivityManager.RunningAppProcessInfo> appProcessList = am.getRunningAppProcesses();
        if (appProcessList == null) {
            // 如果appProcessList为空，则返回true
            return true;
        }

        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessList) {
            if (appProcessInfo.processName.equals(packageName)) {
                // 如果当前应用进程的重要性既不是前台也不是可见，则返回true
                return appProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                        appProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
            }
        }
        return true;
    }

    public final void init(Context context) {
        synchronized (AppLifecycleTracker.class) {
            if (!initialized) {
                // 初始化ActivityCount
                activityCount = probeActivityCount();
                // 注册LifecycleCallbacks
                ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
            }
            initialized = true;
        }
    }

    /**
     * Only the started and stopped callbacks act; every other callback is empty.
     */
    public static final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public final void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public final void onActivityDestroyed(Activity activity) {

        }

        @Override
        public final void onActivityPaused(Activity activity) {

        }

        @Override
        public final void onActivityPostCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public final void onActivityPostDestroyed(Activity activity) {

        }

        @Override
        public final void onActivityPostPaused(Activity activity) {

        }

        @Override
        public final void onActivityPostResumed(Activity activity) {

        }

        @Override
        public final void onActivityPostSaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public final void onActivityPostStarted(Activity activity) {

        }

        @Override
        public final void onActivityPostStopped(Activity activity) {

        }

        @Override
        public final void onActivityPreCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public final void onActivityPreDestroyed(Activity activity) {

        }

        @Override
        public final void onActivityPrePaused(Activity activity) {

        }

        @Override
        public final void onActivityPreResumed(Activity activity) {

        }

        @Override
        public final void onActivityPreSaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public final void onActivityPreStarted(Activity activity) {

        }

        @Override
        public final void onActivityPreStopped(Activity activity) {

        }

        @Override
        public final void onActivityResumed(Activity activity) {

        }

        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public final void onActivityStarted(Activity activity) {
            // Testing before incrementing means only the start that finds zero fires StartTask;
            // later starts while the count is positive only increment.
            if (AppLifecycleTracker.getActivityCount() == 0) {
                // 如果当前没有活动，则设置为前台
                AppLifecycleTracker.setInBackground(false);
                StateManager m = StateManager.getInstance();
                // The task runs on the IO executor, not on the thread delivering the lifecycle
                // callback.
                ExecutorUtils.executeOnIo(new StartTask(m));

            }
            // 增加活动数量
            AppLifecycleTracker.incrementActivityCount();
        }

        @Override
        public final void onActivityStopped(Activity activity) {
            // Keeps the count from going negative, for example when a stop arrives for an activity
            // started before counting began and the probe gave 0.
            if (AppLifecycleTracker.getActivityCount() > 0) {
                // 减少活动数量
                AppLifecycleTracker.decrementActivityCount();
            }
            // Checked after the decrement, so the stop that takes 1 to 0 fires StopTask; a stop
            // arriving while already at 0 skips the decrement but still passes this test and fires
            // StopTask again.
            if (AppLifecycleTracker.getActivityCount() <= 0) {
                // 如果活动数量小于等于0，则设置为后台
                AppLifecycleTracker.setInBackground(true);
                StateManager m = StateManager.getInstance();
                ExecutorUtils.executeOnIo(new StopTask(m));
            }
        }
    }

}

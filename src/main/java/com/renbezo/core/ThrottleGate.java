/*
 * Runs a ThrottledTask at most once per 180 seconds for each non-empty key, through one
 * process-wide instance held by SingletonHolder. throttledRun checks and runs the task under the
 * instance lock, so tasks run on the caller's thread and never overlap each other.
 */
package com.renbezo.core;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ThrottleGate {
    /**
     * Created on the first throttledRun call; maps each key to its last run time in milliseconds.
     */
    private Map<String, Long> lastRunTimes;

    private ThrottleGate() {
        if (SingletonHolder.getInstance() != null) {
            throw new IllegalStateException("SingletonHelper instance already created.");
        }
    }

    private static ThrottleGate getInstance() {
        return SingletonHolder.getInstance();
    }

    private void run(ThrottledTask task, String key) {
        throttledRun(task, key, false);
    }

    public ThrottleGate(byte b) {
        this();
    }

    public final void throttledRun(ThrottledTask task, String key, boolean force) {
        synchronized (this) {
            if (task != null) {
                if (lastRunTimes == null) {
                    lastRunTimes = Collections.synchronizedMap(new HashMap<String, Long>());
                }

                // An empty key or force skips the time check; with a non-empty key the run is
                // still recorded, so later unforced calls must wait.
                if (!TextUtils.isEmpty(key) && !force) {
                    Long lastRunTime = lastRunTimes.get(key);

                    long lastTime = 0;
                    if (lastRunTime != null) {
                        lastTime = lastRunTime.longValue();
                    }

                    long currentTime = System.currentTimeMillis();
                    // Example: a run at 1,000,000 ms blocks the same key until the clock passes
                    // 1,180,000 ms; a key never seen has lastTime 0 and runs at once.
                    if (currentTime - lastTime > 180 * 1000) {
                        lastRunTimes.put(key, currentTime);
                        task.execute();
                    }
                } else {
                    if (!TextUtils.isEmpty(key)) {
                        lastRunTimes.put(key, System.currentTimeMillis());
                    }
                    task.execute();
                }
            }
        }
    }

    public static final class SingletonHolder {

        private SingletonHolder() {
        }

        private static final ThrottleGate INSTANCE = new ThrottleGate((byte) 0);

        public static ThrottleGate getInstance() {
            return INSTANCE;
        }
    }
}

/*
 * Counts how many activities are between start and stop across the whole application by
 * registering lifecycle callbacks, and hands each resumed activity to WMDexAdHelper as the current
 * one. register must be called with the Application context before isAnyActivityStarted can report
 * anything but false; with any other context no callbacks are attached and only a warning is
 * logged.
 */
package cj.mobile.wm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import cj.mobile.wm.appsdkdex.WMDexAdHelper;
import cj.mobile.wm.common.utils.DebugLog;

import java.util.concurrent.atomic.AtomicInteger;

public class ActivityTracker {
    /**
     * Set to true once callbacks are attached; register never reads it, so each call attaches
     * another set of callbacks.
     */
    public static boolean registered = false;
    // Number of activities that are currently started.
    public static AtomicInteger startedCount = new AtomicInteger(0);

    public static void register(Context context) {
        if (context instanceof Application) {
            registered = true;
            ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // Paired with the decrement in onActivityStopped, so two started activities
                    // give 2, and the count drops to 1 when one of them stops.
                    startedCount.incrementAndGet();
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Called on every resume, so the helper always holds the most recently resumed
                    // activity.
                    WMDexAdHelper.setCurrentActivity(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    startedCount.decrementAndGet();
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        } else {
            DebugLog.common_w(StringDecoder.decode("hfuDpoufyu!jt!opu!bo!jotubodf!pg!uif!bqqmjdbujpo"));
        }
    }

    public static boolean isAnyActivityStarted() {
        // For example, a count of 1 gives true and a count of 0 gives false.
        return startedCount.get() > 0;
    }
}

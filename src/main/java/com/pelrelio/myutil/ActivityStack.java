/*
 * Tracks open activities in one process-wide stack, so code without an activity reference can
 * reach the foreground one or unwind the screens above a given class. The stack field is static
 * and is created on the first push, so every instance shares it, not just the lazily built
 * singleton. push must run before removeActivity or finishActivitiesAbove, because both use the
 * stack directly.
 */
package com.pelrelio.myutil;

import android.app.Activity;

import java.util.Objects;
import java.util.Stack;

/**
 * 应用程序Activity栈管理类<br>
 */
public class ActivityStack {

    /**
     * Shared by all instances; null until the first push.
     */
    public static Stack<Activity> activityStack = null;

    public static ActivityStack instance = null;

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void push(Activity activity) {
        Objects.toString(activity);
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        activityStack.add(activity);
    }

    /**
     * Returns the most recently pushed activity, or null when nothing has been pushed.
     */
    public Activity getTopActivity() {
        if (activityStack == null || activityStack.size() == 0) {
            return null;
        }
        Activity activity = null;
        try {
            activity = activityStack.lastElement();
        } catch (Exception e) {

        }
        return activity;
    }

    /**
     * Removes the activity from the stack, then finishes it; a null argument is ignored.
     */
    public void removeActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        activityStack.remove(activity);
        activity.finish();
    }

    public void finishActivitiesAbove(Class<?> activityClass) {
        Objects.toString(activityClass);
        // Walks from the top down to index 1, finishing each activity until it meets one of the
        // given class. The bottom entry is never finished, and finished activities stay in the
        // stack.
        for (int i = activityStack.size() - 1; i > 0; i--) {
            Activity activity = activityStack.get(i);
            if (activity != null) {
                activity.getClass().toString();
                {
                    // getClass().equals needs an exact class match, so a subclass of activityClass
                    // is finished like any other activity.
                    if (activity.getClass().equals(activityClass)) {
                        return;
                    }
                }
                activity.finish();
            }

        }
    }
}

package transition;

import android.app.Activity;

import com.pelrelio.R;

/** Screen changes slide: a screen that opens comes in from the right, one that closes leaves to the right. */
public class ActivityTransitionHelper {
    public static void enter(Activity activity) {
        if (activity != null) {
            // Takes effect only right after startActivity or finish. A null activity is ignored.
            activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        }
    }

    public static void exit(Activity activity) {
        if (activity != null) {
            activity.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        }
    }

    /**
     * Each of these names gives the opening slide; applyExitTransition gives the closing one.
     */
    public static void applyTransition(Activity activity) { enter(activity); }
    public static void applyEnter(Activity activity) { enter(activity); }
    public static void applyEnterAnimation(Activity activity) { enter(activity); }
    public static void overrideOpenTransition(Activity activity) { enter(activity); }
    public static void applyExitTransition(Activity activity) { exit(activity); }
}

/*
 * Hides or restores the status and navigation bars of an activity's window through the system UI
 * flags of its decor view. The sticky immersive flag lets a swipe show the bars for a moment
 * before they hide again.
 */
package com.pelrelio.myutil;

import android.app.Activity;
import android.view.View;

public class ImmersiveUtils {
    public static void setImmersiveMode(Activity activity) {
        int mNavigationRes = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        activity.getWindow().getDecorView().setSystemUiVisibility(mNavigationRes);
    }

    public static void clearImmersiveMode(Activity activity) {
        // Clears every flag, including any set elsewhere on this view.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
}

package com.nordaren.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen sizes in pixels.
 */
public class ScreenUtils {
    public static class ScreenSize {
        /**
         * An immutable width and height pair in pixels.
         */
        public final int width;
        public final int height;

        public ScreenSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /** The area the app can draw in. */
    public static ScreenSize getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new ScreenSize(dm.widthPixels, dm.heightPixels);
    }

    /**
     * Same result as getScreenSize.
     */
    public static ScreenSize getScreenInfo(Context context) {
        return getScreenSize(context);
    }

    /** The whole display's height, bars included. */
    public static int getRealHeight(Activity activity) {
        WindowManager wm = activity.getWindowManager();
        // getMaximumWindowMetrics needs API 30 or later; its bounds include the system bars.
        return wm.getMaximumWindowMetrics().getBounds().height();
    }
}

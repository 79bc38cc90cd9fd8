/*
 * Fills a new DisplayMetrics from the window manager's default display, for callers such as
 * DensityUtils.
 */
package app.display;

import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtils {

    public static DisplayMetrics getDisplayMetrics(WindowManager wm) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics;
    }
}

/*
 * Converts density-independent pixels to pixels using the default display's density from
 * DisplayUtils; without a window manager the dp value is returned unscaled.
 */
package app.display;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DensityUtils {

    public static int dpToPx(Context context, int dp) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return dp;
        }

        final DisplayMetrics displayMetrics = DisplayUtils.getDisplayMetrics(wm);
        // The cast truncates: 10 dp at density 2.625 gives 26 px.
        return (int) (dp * displayMetrics.density);
    }
}

/*
 * Two small View helpers. One extracts bits 8 to 15 of an int. The other posts a Runnable for the
 * next animation frame.
 */
package app.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class ViewAnimationCompat {

    public static int readSecondByte(int value) {
        return readSecondByteValue(value);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static int readSecondByteValue(int value) {
        // Masks, then shifts, e.g. 0x12AB gives 0x12 (18). The result is always between 0 and 255.
        return (value & 0xff00) >> 8;
    }

    public static void postCompat(View view, Runnable animator) {
        // Jelly Bean and later run the Runnable on the next display frame. Older versions wait 16
        // ms, since integer division of 1000 by 60 gives 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            postOnAnimation(view, animator);
        } else {
            // about one frame at 60 fps
            view.postDelayed(animator, 1000 / 60);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void postOnAnimation(View view, Runnable animator) {
        view.postOnAnimation(animator);
    }

}

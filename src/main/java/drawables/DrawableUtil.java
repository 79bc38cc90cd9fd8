package drawables;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Drawables for the bind guides: one image, or images that take turns every delay milliseconds.
 */
public class DrawableUtil {

    public static Drawable getDrawable(Context context, int res) {
        return ContextCompat.getDrawable(context, res);
    }

    /**
     * Every frame shows for delayMillis. setOneShot(false) makes the animation repeat once
     * started, and the caller must start it. An empty frames array gives an animation with no
     * frames.
     */
    public static AnimationDrawable getAnimationDrawable(Context context, int[] frames, int delayMillis) {
        AnimationDrawable anim = new AnimationDrawable();
        for (int res : frames) {
            anim.addFrame(getDrawable(context, res), delayMillis);
        }
        anim.setOneShot(false);
        return anim;
    }
}

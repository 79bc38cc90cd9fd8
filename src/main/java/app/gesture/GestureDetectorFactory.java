/*
 * Builds the touch handler for gestures: a MultiPointerGestureDetector returned with the given
 * listener already attached.
 */
package app.gesture;

import android.content.Context;

public final class GestureDetectorFactory {

    public static TouchHandler create(Context context, GestureListener listener) {
        TouchHandler touchHandler = new MultiPointerGestureDetector(context);
        touchHandler.setListener(listener);
        return touchHandler;
    }

}

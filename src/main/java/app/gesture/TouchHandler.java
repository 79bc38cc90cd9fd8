package app.gesture;

import android.view.MotionEvent;

public interface TouchHandler {

    void setListener(GestureListener listener);

    boolean isDragging();

    /**
     * True from a down event until the matching up or cancel.
     */
    boolean isTracking();

    // Handles event and returns true if processed
    boolean onTouchEvent(MotionEvent event);

}

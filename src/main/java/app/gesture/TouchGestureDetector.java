/*
 * Turns a stream of MotionEvents into drag and fling callbacks on a GestureListener. ACTION_DOWN
 * obtains a VelocityTracker and records the start point. Moves that pass the system touch slop
 * switch on dragging and report deltas. ACTION_UP computes the velocity and may report a fling,
 * and both up and cancel release the tracker. getTouchX and getTouchY throw here, so a subclass
 * must override them, and setListener must be called before any drag because onDrag is called
 * without a null check.
 */
package app.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class TouchGestureDetector implements TouchHandler {
    /**
     * Minimum fling speed in pixels per second, scaled for screen density by ViewConfiguration.
     */
    public final float minFlingVelocity;
    /**
     * Distance in pixels a pointer must travel from the down point before moves count as a drag.
     */
    public final float touchSlop;

    /**
     * Last reported drag point, or the down point before dragging starts; move deltas are measured
     * from here.
     */
    public float lastTouchX;
    public float lastTouchY;
    public boolean dragging;
    /**
     * Non-null only between down and up or cancel, which is what isTracking reports.
     */
    public VelocityTracker velocityTracker;

    public GestureListener listener;

    @Override
    public void setListener(GestureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isDragging() {
        return dragging;
    }

    @Override
    public boolean isTracking() {
        return velocityTracker != null;
    }

    public TouchGestureDetector(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        this.touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The action is not masked, so secondary-pointer actions, which carry a pointer index in
        // their high bits, match no case and change nothing.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                velocityTracker = VelocityTracker.obtain();
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                }
                lastTouchX = getTouchX(event);
                lastTouchY = getTouchY(event);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                float x = getTouchX(event);
                float y = getTouchY(event);
                float dx = x - lastTouchX;
                float dy = y - lastTouchY;

                if (!dragging) {
                    // Use Pythagoras to see if drag length is larger than
                    // touch slop
                    dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }

                // The last position advances only while dragging, so before the slop is crossed
                // the distance is measured from the down point. For example, with a slop of 8, a
                // move 5 px right does not drag, while a later move to 10 px gives onDrag(10, 0).
                if (dragging) {
                    listener.onDrag(dx, dy);
                    lastTouchX = x;
                    lastTouchY = y;

                    // Moves made before the slop is crossed are not added to the tracker, so they
                    // do not count toward the fling velocity.
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (dragging && velocityTracker != null) {
                    lastTouchX = getTouchX(event);
                    lastTouchY = getTouchY(event);

                    // Compute velocity in pixels per second
                    velocityTracker.addMovement(event);
                    // 1000 makes the velocity units pixels per second, matching minFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000);

                    final float vX = velocityTracker.getXVelocity(), vY = velocityTracker.getYVelocity();

                    // If the velocity is greater than minVelocity, perform a fling
                    if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                        // Velocities are negated, so a leftward finger speed of -300 is reported
                        // as +300.
                        listener.onFling(lastTouchX, lastTouchY, -vX, -vY);
                    }
                }

                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }
        // Every event is reported as handled, whatever its action.
        return true;
    }

    public float getTouchX(MotionEvent event) {
        throw new NullPointerException();
    }

    public float getTouchY(MotionEvent event) {
        throw new NullPointerException();
    }

}

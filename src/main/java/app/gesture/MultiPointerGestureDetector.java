/*
 * Extends the single-pointer drag and fling detector so it follows one chosen pointer during
 * multi-touch. onTouchEvent updates the followed pointer id on down, up, cancel and pointer-up. It
 * then resolves that id to an index in the current event before passing the event to the base
 * class. The base class reads coordinates through getTouchX and getTouchY, which use that index.
 */
package app.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;

import app.view.ViewAnimationCompat;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class MultiPointerGestureDetector extends TouchGestureDetector {
    /**
     * Id of the followed pointer; it is INVALID_POINTER_ID between gestures.
     */
    public int activePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * Index of the followed pointer in the current event, recomputed on every onTouchEvent before
     * the base class reads any coordinates.
     */
    public int activePointerIndex = 0;

    public MultiPointerGestureDetector(Context context) {
        super(context);
    }

    @Override
    public float getTouchX(MotionEvent event) {
        try {
            return event.getX(activePointerIndex);
        } catch (Exception e) {
            // If the event rejects the stored index, the first pointer's coordinates are used
            // instead.
            return event.getX();
        }
    }

    @Override
    public float getTouchY(MotionEvent event) {
        try {
            return event.getY(activePointerIndex);
        } catch (Exception e) {
            return event.getY();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = event.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Index of the pointer that went up
                final int pointerIndex = ViewAnimationCompat.readSecondByte(event.getAction());

                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newPointerIndex);
                    // Restarting the last position from the new pointer keeps the next move delta
                    // from jumping by the distance between the two fingers.
                    lastTouchX = event.getX(newPointerIndex);
                    lastTouchY = event.getY(newPointerIndex);
                }
                break;
            }
        }

        // After up or cancel the id is invalid, so pointer id 0 is looked up instead;
        // findPointerIndex gives -1 for an absent id, and the getters' catch handles an index the
        // event rejects.
        activePointerIndex = event.findPointerIndex(activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId : 0);
        try {
            // An IllegalArgumentException from the base handling is swallowed, and the event is
            // still reported as handled.
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            // Ignore possible exception
        }
        return true;
    }
}

/*
 * Extends the platform gesture detector with two-finger scale tracking. onTouchEvent records
 * pointer positions into a shared TouchPointSet and drives the listener through onScaleBegin,
 * repeated onScale calls and onScaleEnd while the scaling flag is set. It reports each final lift
 * through onUp and otherwise forwards events to the base detector for its tap, scroll and fling
 * callbacks. A move handled as a scale returns the listener's answer directly, so the base
 * detector never sees it.
 */
package com.nordaren.core.view.widget.timeline;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class TimelineGestureDetector extends GestureDetector {
    /**
     * X of the first finger at ACTION_DOWN, used to decide whether a second finger may start a
     * scale.
     */
    public float lastDownX = 0;
    public final TimelineTouchListener listener;
    public TouchPointSet touchPoints;
    public boolean scaling = false;

    public interface TimelineTouchListener extends OnGestureListener {
        boolean onUp(MotionEvent event);

        boolean onScale(TouchPointSet touchSet);

        boolean onScaleEnd();

        boolean onScaleBegin();
    }

    /**
     * Supplies empty press, long-press and single-tap handlers; subclasses still implement the
     * remaining gesture callbacks and the four timeline ones.
     */
    public static abstract class SimpleTouchListener implements TimelineTouchListener {

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }
    }

    public static class TouchPoint {
        public TouchPoint(float x, float y) {
            posX = x;
            posY = y;
        }

        public float posX;
        public float posY;
    }

    /**
     * Positions stay at -1 until a scale begins. The initial pair is fixed for the whole gesture,
     * while the previous pair moves only when onScale accepts an update.
     */
    public static class TouchPointSet {
        public TouchPoint initialFirst = new TouchPoint(-1, -1);
        public TouchPoint initialSecond = new TouchPoint(-1, -1);
        public TouchPoint previousFirst = new TouchPoint(-1, -1);
        public TouchPoint previousSecond = new TouchPoint(-1, -1);
        public TouchPoint currentFirst = new TouchPoint(-1, -1);
        public TouchPoint currentSecond = new TouchPoint(-1, -1);
    }

    public TimelineGestureDetector(Context context, TimelineTouchListener listener) {
        super(context, listener);
        this.listener = listener;
        touchPoints = new TouchPointSet();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int pointers = event.getPointerCount();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastDownX = event.getX();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A scale starts only with exactly two fingers down and the first finger within 10
                // pixels horizontally of where it touched; e.g. down at x=100 and now at 105 gives
                // 5 and starts, while 112 gives 12 and does not.
                if (pointers == 2 && Math.abs(lastDownX-event.getX(0))<10) {
                    touchPoints.initialFirst.posX = event.getX(0);
                    touchPoints.initialFirst.posY = event.getY(0);
                    touchPoints.initialSecond.posX = event.getX(1);
                    touchPoints.initialSecond.posY = event.getY(1);
                    touchPoints.previousFirst.posX = event.getX(0);
                    touchPoints.previousFirst.posY = event.getY(0);
                    touchPoints.previousSecond.posX = event.getX(1);
                    touchPoints.previousSecond.posY = event.getY(1);
                    if (listener != null) {
                        listener.onScaleBegin();
                    }
                    scaling = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A second pointer is required because the code below reads getX(1).
                if (pointers < 2 || listener == null || !scaling) {
                    break;
                }
                touchPoints.currentFirst.posX = event.getX(0);
                touchPoints.currentFirst.posY = event.getY(0);
                touchPoints.currentSecond.posX = event.getX(1);
                touchPoints.currentSecond.posY = event.getY(1);
                boolean ret = listener.onScale(touchPoints);
                // If onScale returns false, the previous positions stay put, so the next call
                // measures from the last accepted positions.
                if (ret) {
                    touchPoints.previousFirst.posX = event.getX(0);
                    touchPoints.previousFirst.posY = event.getY(0);
                    touchPoints.previousSecond.posX = event.getX(1);
                    touchPoints.previousSecond.posY = event.getY(1);
                }
                return ret;
            case MotionEvent.ACTION_POINTER_UP:
                // The count still includes the lifting finger, so 2 means the gesture is dropping
                // to one finger.
                if (pointers == 2) {
                    if (listener != null && scaling)
                        listener.onScaleEnd();
                    scaling = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null)
                    listener.onUp(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                if (listener != null && scaling)
                    listener.onScaleEnd();
                scaling = false;
                break;
            default:
                break;
        }
        // Reached for every action except a move handled as a scale.
        return super.onTouchEvent(event);
    }
}

/*
 * Translates double taps into stepped zoom changes and single taps into three callbacks on a
 * ZoomController. The controller can be swapped with setTarget. While it is null, both handlers
 * return false and do nothing.
 */
package app.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class DoubleTapZoomListener implements GestureDetector.OnDoubleTapListener {

    public ZoomController mControl;

    public DoubleTapZoomListener(ZoomController control) {
        super();
        setTarget(control);
    }

    public void setTarget(ZoomController control) {
        this.mControl = control;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (mControl == null) return false;
        try {
            // The new zoom is centred on the tap point and animated, as the last argument of
            // setZoom is true.
            float zoom = mControl.getZoom();
            float x = e.getX();
            float y = e.getY();

            // Step through medium, max and back to min zoom
            if (zoom < mControl.getMediumZoom()) {
                mControl.setZoom(mControl.getMediumZoom(), x, y, true);
            } else if (zoom >= mControl.getMediumZoom() && zoom < mControl.getMaxZoom()) {
                // For example, with medium 1.75 and max 3, a zoom of 2 lands here and jumps to 3.
                // A zoom of 3 or more falls back to min.
                mControl.setZoom(mControl.getMaxZoom(), x, y, true);
            } else {
                mControl.setZoom(mControl.getMinZoom(), x, y, true);
            }

        } catch (ArrayIndexOutOfBoundsException e1) {
            // ignored
        }
        // Returns true even if the controller threw ArrayIndexOutOfBoundsException, so the double
        // tap is still consumed.
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (mControl == null) return false;
        // The three callbacks run in a fixed order: handle, notify, then finish.
        mControl.handleSingleTap();
        mControl.notifySingleTap();
        mControl.finishSingleTap();
        // Returns false, leaving the confirmed single tap unconsumed.
        return false;
    }
}

package app.view;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch and double-tap zoom on an ImageView: the picture is fitted to the view (zoom 1) and then
 * scaled by the image matrix between min and max zoom.
 */
public class ZoomController implements View.OnTouchListener {
    public final ImageView imageView;
    public final Matrix baseMatrix = new Matrix();
    public final Matrix zoomMatrix = new Matrix();
    public float minZoom = 1f;
    public float mediumZoom = 1.75f;
    public float maxZoom = 3f;
    public final GestureDetector gestureDetector;
    public final ScaleGestureDetector scaleDetector;

    public ZoomController(ImageView imageView) {
        this.imageView = imageView;
        // The image matrix is used only in MATRIX mode; any other scale type would ignore
        // setImageMatrix.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Scroll distances are old position minus new, so they are negated to move the
                // picture with the finger.
                zoomMatrix.postTranslate(-dx, -dy);
                apply();
                return true;
            }
        });
        gestureDetector.setOnDoubleTapListener(new DoubleTapZoomListener(this));
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the result, not the factor: zoom 2.8 with factor 1.2 gives 3.36, held at
                // maxZoom 3.
                float target = Math.max(minZoom, Math.min(maxZoom, getZoom() * detector.getScaleFactor()));
                setZoom(target, detector.getFocusX(), detector.getFocusY(), false);
                return true;
            }
        });
        imageView.setOnTouchListener(this);
    }

    public void setMaxZoom(float zoom) {
        maxZoom = zoom;
        // Keeps the medium zoom midway: min 1 and max 4 give 2.5.
        mediumZoom = (minZoom + zoom) / 2f;
    }

    public void setMaxScale(float scale) {
        setMaxZoom(scale);
    }

    /** Fits the current drawable into the view and resets the zoom to 1. */
    public void update() {
        Drawable d = imageView.getDrawable();
        baseMatrix.reset();
        zoomMatrix.reset();
        // A drawable without size or a view not yet laid out leaves the base matrix at identity.
        if (d != null && d.getIntrinsicWidth() > 0 && imageView.getWidth() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, imageView.getWidth(), imageView.getHeight()), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    public float getZoom() {
        float[] v = new float[9];
        zoomMatrix.getValues(v);
        // Scale X stands for the zoom since every postScale here scales both axes alike and
        // translation leaves it unchanged.
        return v[Matrix.MSCALE_X];
    }

    public float getMinZoom() {
        return minZoom;
    }

    public float getMediumZoom() {
        return mediumZoom;
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    public void setZoom(float zoom, float focusX, float focusY, boolean animate) {
        // Relative factor: going from 1.5 to 3 scales by 2 around the focus point.
        float factor = zoom / getZoom();
        zoomMatrix.postScale(factor, factor, focusX, focusY);
        apply();
    }

    public void handleSingleTap() {
        // performClick keeps click listeners and accessibility working under the custom touch
        // listener.
        imageView.performClick();
    }

    public void notifySingleTap() {
    }

    public void finishSingleTap() {
    }

    public void apply() {
        // Base fit first, then zoom, so zoom and pan work in view coordinates.
        Matrix m = new Matrix(baseMatrix);
        m.postConcat(zoomMatrix);
        imageView.setImageMatrix(m);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Both detectors see every event; returning true keeps the rest of the gesture coming
        // here.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}

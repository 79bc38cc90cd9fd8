/*
 * Drives a horizontal slider: touches on a bound view move a thumb view along the gradient view's
 * horizontal bounds and report progress from 0 to 1 to a SlideListener. bind must run first, since
 * it stores the views every other method uses. setProgress moves the thumb in code without
 * notifying the listener, and setGradientColors paints a left-to-right gradient into the gradient
 * view.
 */
package com.pelrelio.activity.iot;

import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class SliderController {

    public interface SlideListener {
        /**
         * From touch input the second argument is true only on ACTION_UP, when the finger lifts.
         */
        public void onSlide(float progress, boolean v);
    }

    public SlideListener listener;
    public View touchView;
    public ImageView gradientView;
    public View thumbView;

    /**
     * Stores the views and listener and installs the touch handler; every touch moves the thumb
     * and notifies the listener.
     */
    public void bind(View v, ImageView gradient, final View thumb, SlideListener listener) {
        touchView = v;
        gradientView = gradient;
        thumbView = thumb;
        this.listener = listener;
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int id = motionEvent.getAction();
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                switch (id) {
                    case MotionEvent.ACTION_DOWN:
                        slideThumbTo(gradientView, thumbView, x, true, false);
                        break;
                    case MotionEvent.ACTION_UP:
                        slideThumbTo(gradientView, thumbView, x, true, true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        slideThumbTo(gradientView, thumbView, x, true, false);
                        break;
                    default:
                        break;
                }
                // Returning true consumes the gesture, which Android requires on ACTION_DOWN for
                // the later MOVE and UP events to arrive.
                return true;
            }
        });
    }

    /**
     * Converts a fraction to an x position in parent coordinates, e.g. width 200, left 20 and
     * fraction 0.25 give 70.
     */
    public final void slideToFraction(View slideView, View slideThumb, float fraction, boolean v, boolean v1) {
        float x = slideView.getWidth()*fraction + slideView.getLeft();
        slideThumbTo(slideView, slideThumb, x, v, v1);
    }

    public final void slideThumbTo(View slideView, View slideThumb, float rawX, boolean v, boolean v1) {
        int left = slideView.getLeft();
        int right = slideView.getRight();
        float slideX = 0;
        // Clamps the position to the slide view's left..right span, so the reported progress stays
        // within 0..1.
        if (rawX < left) {
            slideX = left;
        } else if (rawX > right) {
            slideX = right;
        } else {
            slideX = rawX;
        }
        int thumbWidth = slideThumb.getWidth();
        // Centers the thumb on slideX using integer half width, e.g. slideX 70 and thumb width 30
        // give thumbLeft 55.
        int thumbLeft = (int)(slideX - thumbWidth/2);
        int thumbTop = slideThumb.getTop();
        //move thumb without animation
        slideThumb.layout(thumbLeft, thumbTop, thumbLeft+thumbWidth, slideThumb.getBottom());
        // Progress is the offset from the left edge over the width, e.g. (70 - 20) / 200 = 0.25;
        // it is reported only when v is true and a listener is set.
        if(v && listener != null) {
            listener.onSlide((slideX - left)/slideView.getWidth(), v1);
        }
    }

    public void setGradientColors(int[] colors) {
        // A new drawable is built on each call, replacing the gradient view's previous image.
        GradientDrawable gd = new GradientDrawable();
//设置方向
        gd.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setColors(colors);
        gradientView.setImageDrawable(gd);
    }

    public void setProgress(float progress) {
        // Passes v as false, so moving the thumb from code never triggers onSlide.
        slideToFraction(gradientView, thumbView, progress, false, false);
    }

}

/*
 * A tab item whose single tap reports its current state to the listener and then moves it from 0
 * to 1. Once the item is at 1, taps only report the state. Only a setState call from outside
 * brings it back to 0.
 */
package com.pelrelio.widget.common.tab.tab_item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TwoStateTabItemLayout extends StateControlTabItemLayout {

    public TwoStateTabItemLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TwoStateTabItemLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * gestureListener is a field initializer, so it is non-null here. The initial setState(0) only
     * sets the field, because no updater is attached yet.
     */
    private void init() {
        setState(0);
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }


    public GestureDetector gestureDetector;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        // Returning true keeps the rest of the gesture coming to the detector, so it can confirm
        // single taps.
        return true;
    }


    public GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            //单击操作
            tabEventListener.onTabClick(state);
            // The listener sees the state from before the tap. On a fresh item, the first tap
            // reports 0 and then sets 1; a second tap reports 1 and leaves the state at 1.
            if (state == 0)
                setState(1);
            return super.onSingleTapConfirmed(e);
        }
    };
}

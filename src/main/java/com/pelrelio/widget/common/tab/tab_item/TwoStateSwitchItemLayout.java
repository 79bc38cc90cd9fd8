/*
 * A tab item that switches between states 0 and 1. It starts in state 0 and feeds every touch to a
 * GestureDetector. On a confirmed single tap it reports the current state to the tab event
 * listener. A tap does not change the state; only toggle or setState does.
 */
package com.pelrelio.widget.common.tab.tab_item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TwoStateSwitchItemLayout extends StateControlTabItemLayout{

    public TwoStateSwitchItemLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TwoStateSwitchItemLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * gestureListener is a field initializer, so it is already set when this runs from the
     * constructor. setState(0) runs before any updater can be attached, so here it only sets the
     * field.
     */
    public final void  init(){
        setState(0);
        gestureDetector = new GestureDetector(getContext(),gestureListener);
    }

    /**
     * Any state other than 0, including the -1 default, becomes 0.
     */
    public void toggle(){
        if(state == 0)
            setState(1);
        else
            setState(0);
    }

    public GestureDetector gestureDetector;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(gestureDetector != null){
            gestureDetector.onTouchEvent(event);
        }
        // Returning true claims the whole gesture, so the detector also receives the later events
        // it needs to confirm a tap.
        return true;
    }


    public GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener(){
        // This fires only after the detector has ruled out a double tap. setOnTabEvent must have
        // been called by then, because the listener is used without a null check.
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            //单击操作
            tabEventListener.onTabClick(state);
            return super.onSingleTapConfirmed(e);
        }
    };


}

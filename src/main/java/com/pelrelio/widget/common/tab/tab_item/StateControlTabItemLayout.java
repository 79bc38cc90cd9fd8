/*
 * A FrameLayout for a tab item that holds an integer state and hands the drawing of that state to
 * a TabStateUpdater. setState stores the value and then asks the updater to apply it. update asks
 * the updater to refresh without changing the state. A TabEventListener is stored here for
 * subclasses to notify.
 */
package com.pelrelio.widget.common.tab.tab_item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tabs.TabEventListener;
import tabs.TabStateUpdater;

public class StateControlTabItemLayout extends FrameLayout{

    /**
     * Stays -1 until a subclass or a caller sets a state.
     */
    public int state = -1;

    public StateControlTabItemLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StateControlTabItemLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getState(){
        return this.state;
    }

    public TabStateUpdater stateUpdater;
    public void setFuncUpdateStateUI(TabStateUpdater stateUpdater){
        this.stateUpdater = stateUpdater;
    }


    public TabEventListener tabEventListener;
    public void setOnTabEvent(TabEventListener eventListener){
        this.tabEventListener = eventListener;
    }


    /**
     * The field is assigned before the updater runs, so an updater that reads getState sees the
     * new value. With no updater set, only the field changes.
     */
    public void setState(int state) {
        this.state = state;
        if(stateUpdater != null){
            stateUpdater.update(this,state);
        }
    }

    /**
     * Attaching an updater does not apply the current state, so call this afterwards to let the
     * updater redraw the item.
     */
    public void update(){
        if(stateUpdater != null){
            stateUpdater.refresh(this);
        }
    }
}

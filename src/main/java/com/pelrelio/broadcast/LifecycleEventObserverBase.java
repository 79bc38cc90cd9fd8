/*
 * Adapts a single lifecycle callback into separate hooks: onStateChanged maps each Lifecycle.Event
 * to one empty method that subclasses override only where they need it. Before dispatching, it
 * builds a label from the owner's simple class name and its hash code in hex. It logs the
 * transition only for owners whose class name begins with Fragment.
 */
package com.pelrelio.broadcast;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import debuglog.DebugLogger;

public abstract class LifecycleEventObserverBase implements LifecycleEventObserver {
    public void onDestroyed(){}
    public void onCreated(){}
    public void onResumed(){}
    public void onStarted(){}
    public void onPaused(){}
    public void onStopped(){}
    public void onAnyEvent(){}

    @Override
    public void onStateChanged(@NonNull LifecycleOwner owner, @NonNull Lifecycle.Event event) {
        // The hex hash code tells apart several live instances of the same class in the log, so a
        // class named FragmentA gives a label such as FragmentA@0x1f.
        String addr = "@0x" + Integer.toHexString(owner.hashCode());
        String name = owner.getClass().getSimpleName() + addr;
        // The address is appended after the class name, so this test depends only on the class
        // name prefix.
        boolean isFrag = name.startsWith("Fragment");
        switch (event){
            case ON_CREATE:
                if(isFrag)DebugLogger.i("[Lifecycle]%s:onCreated", name);
                onCreated();
                break;
            case ON_START:
                if(isFrag)DebugLogger.i("[Lifecycle]%s:onStarted", name);
                onStarted();
                break;
            case ON_RESUME:
                if(isFrag)DebugLogger.i("[Lifecycle]%s:onResumed", name);
                onResumed();
                break;
            case ON_PAUSE:
                if(isFrag)DebugLogger.i("[Lifecycle]%s:onPaused", name);
                onPaused();
                break;
            case ON_STOP:
                if(isFrag)DebugLogger.i("[Lifecycle]%s:onStopped", name);
                onStopped();
                break;
            case ON_DESTROY:
                if(isFrag)DebugLogger.i("[Lifecycle]%s:onDestroyed", name);
                onDestroyed();
                break;
            case ON_ANY:
                onAnyEvent();
                break;
            default:
                break;
        }
    }
}

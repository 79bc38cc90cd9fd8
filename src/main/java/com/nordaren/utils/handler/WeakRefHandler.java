package com.nordaren.utils.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that holds its owner weakly and drops messages once the owner is gone.
 * Subclasses override whichever of the three handling methods they use.
 */
public class WeakRefHandler<T> extends Handler {
    private final WeakReference<T> ref;

    public WeakRefHandler(T owner) {
        // Always the main looper, so messages are handled on the UI thread whichever thread
        // creates this.
        super(Looper.getMainLooper());
        this.ref = new WeakReference<>(owner);
    }

    /**
     * final, so the owner check cannot be bypassed; once the owner is collected, messages are
     * dropped. All three hooks run, in this order.
     */
    @Override
    public final void handleMessage(Message msg) {
        T owner = ref.get();
        if (owner != null) {
            handleMessage(owner, msg);
            handleRefMessage(owner, msg);
            handle(owner, msg);
        }
    }

    public void handleMessage(T owner, Message msg) {
    }

    public void handleRefMessage(T owner, Message msg) {
    }

    public void handle(T owner, Message msg) {
    }
}

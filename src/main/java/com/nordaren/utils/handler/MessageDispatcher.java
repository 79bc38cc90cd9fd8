package com.nordaren.utils.handler;

import android.os.Message;

/**
 * Hands app messages to the callbacks registered for them.
 */
public class MessageDispatcher {
    /**
     * One receiver of dispatched messages; it returns true only when it takes msg.
     */
    public interface Callback {
        /** True when the callback took the message. */
        boolean handleMessage(Object caller, Message msg);
    }
}

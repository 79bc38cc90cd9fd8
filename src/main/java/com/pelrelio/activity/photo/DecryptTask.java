/*
 * Queued task that calls onEncryptionChanged with true as decryptClicked and the listener's stored
 * flag.
 */
package com.pelrelio.activity.photo;

public class DecryptTask implements Runnable {
    public final DecryptListener listener;

    public DecryptTask(DecryptListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.onEncryptionChanged(true, listener.flag);
    }

}

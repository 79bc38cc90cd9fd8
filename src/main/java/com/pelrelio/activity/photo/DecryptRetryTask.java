/*
 * Queued task that calls onEncryptionChanged with false as decryptClicked and the listener's flag
 * as the second argument.
 */
package com.pelrelio.activity.photo;

public class DecryptRetryTask implements Runnable {
    public final DecryptRetryListener listener;

    public DecryptRetryTask(DecryptRetryListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.onEncryptionChanged(false, listener.flag);
    }


}

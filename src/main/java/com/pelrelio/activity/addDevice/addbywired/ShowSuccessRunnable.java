/*
 * Runs when the camera version is supported and calls finishSetup with the callback's show and
 * bindBase flags, skipping the encryption step.
 */
package com.pelrelio.activity.addDevice.addbywired;

public class ShowSuccessRunnable implements Runnable {

    private final VersionCallback callback;
    public ShowSuccessRunnable(VersionCallback callback) {
        this.callback = callback;
    }
    @Override
    public void run() {
        long currentTime = System.currentTimeMillis();
        this.callback.activity.finishSetup(this.callback.first, this.callback.second);
    }
}

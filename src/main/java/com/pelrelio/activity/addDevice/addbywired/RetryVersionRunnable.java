/*
 * Runs once the version retries are used up: base-station devices finish setup directly, while
 * others have loading dismissed and then go through setEncryption, which finishes setup on success
 * or error.
 */
package com.pelrelio.activity.addDevice.addbywired;

public class RetryVersionRunnable implements Runnable {

    private final VersionCallback callback;
    public RetryVersionRunnable(VersionCallback callback) {
        this.callback = callback;
    }
    @Override
    public void run() {
        long currentTime = System.currentTimeMillis();
        if (this.callback.activity.device.isBaseStationDevice()) {
            this.callback.activity.finishSetup(this.callback.first, this.callback.second);
            return;
        }
        this.callback.activity.dismissLoading();
        this.callback.activity.setEncryption(this.callback.first, this.callback.activity.device.getmCameraId(), this.callback.second);
    }
}

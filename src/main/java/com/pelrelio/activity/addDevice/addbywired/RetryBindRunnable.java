/*
 * Runs when the camera version is not supported: base-station devices finish setup directly, while
 * others first get encryption settings through setEncryption, which then finishes setup.
 */
package com.pelrelio.activity.addDevice.addbywired;

public class RetryBindRunnable implements Runnable {

    private final VersionCallback callback;
    public RetryBindRunnable(VersionCallback callback) {
        this.callback = callback;
    }
    @Override
    public void run() {
        if (this.callback.activity.device.isBaseStationDevice()) {
            long currentTime = System.currentTimeMillis();
            this.callback.activity.finishSetup(this.callback.first, this.callback.second);
            return;
        }
        this.callback.activity.setEncryption(this.callback.first, this.callback.activity.device.getmCameraId(), this.callback.second);
    }
}

/*
 * Re-runs the camera version query after an error and records the attempt in retryCount, which
 * VersionCallback checks.
 */
package com.pelrelio.activity.addDevice.addbywired;

public class RetryLanRunnable implements Runnable {

    private final VersionCallback callback;
    public RetryLanRunnable(VersionCallback callback) {
        this.callback = callback;
    }
    @Override
    public void run() {
        this.callback.activity.fetchCameraVersion(this.callback.first, this.callback.second);
        this.callback.activity.retryCount++;
    }
}

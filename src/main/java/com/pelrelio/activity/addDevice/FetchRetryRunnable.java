/*
 * Re-runs fetchCameraVersion for the callback's device, which shows loading and builds a new
 * VersionCallback. Then it increments the retryCount that VersionCallback checks.
 */
package com.pelrelio.activity.addDevice;

class FetchRetryRunnable implements Runnable {
    private final VersionCallback callback;

    FetchRetryRunnable(VersionCallback versionCallback) {
        this.callback = versionCallback;
    }

    @Override
    public void run() {
        this.callback.activity.fetchCameraVersion(this.callback.device);
        this.callback.activity.retryCount = this.callback.activity.retryCount + 1;
    }
}

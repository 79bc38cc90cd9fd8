/*
 * Re-runs onDeviceAdded for the device, which queries the version again, then raises the
 * fragment's retry count.
 */
package com.pelrelio.activity.addDevice.iot_bind;

public class RetryTask implements Runnable {
    private final VersionCallback callback;

    public RetryTask(VersionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        BindIpcSmartConfigStartFragment.onDeviceAddedOf(callback.fragment, callback.device);
        BindIpcSmartConfigStartFragment.incrementRetryCount(callback.fragment);
    }


}

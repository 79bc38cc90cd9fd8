/*
 * Posted when the reported version is unsupported. It opens the rename dialog with true as the
 * third argument, so encryption is set afterwards.
 */
package com.pelrelio.activity.addDevice;

class FoundFailureRunnable implements Runnable {
    private final VersionCallback callback;

    FoundFailureRunnable(VersionCallback versionCallback) {
        this.callback = versionCallback;
    }

    @Override
    public void run() {
        this.callback.activity.showRenameDialog(this.callback.device.getmCameraId(), this.callback.retryFlag, true);
    }
}

/*
 * Posted once version retries are used up. It hides the loading view left by the last fetch and
 * opens the rename dialog, with encryption set afterwards.
 */
package com.pelrelio.activity.addDevice;

class ShowRetryErrorRunnable implements Runnable {
    private final VersionCallback callback;

    ShowRetryErrorRunnable(VersionCallback versionCallback) {
        this.callback = versionCallback;
    }

    @Override
    public void run() {
        this.callback.activity.dismissLoading();
        this.callback.activity.showRenameDialog(this.callback.device.getmCameraId(), this.callback.retryFlag, true);
    }
}

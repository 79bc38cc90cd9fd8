/*
 * Posted for a supported version. It opens the rename dialog with false as the third argument, so
 * the screen finishes after renaming without encryption.
 */
package com.pelrelio.activity.addDevice;

class FoundSuccessRunnable implements Runnable {
    private final VersionCallback callback;

    FoundSuccessRunnable(VersionCallback versionCallback) {
        this.callback = versionCallback;
    }

    @Override
    public void run() {
        this.callback.activity.showRenameDialog(this.callback.device.getmCameraId(), this.callback.retryFlag, false);
    }
}

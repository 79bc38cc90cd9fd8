/*
 * Shows the rename dialog for the callback's camera with hasShowPw false, so closing it ends the
 * flow through message 11 without setting encryption.
 */
package com.pelrelio.activity.addDevice.iot_bind;

public class ApplyNameTask implements Runnable {
    private final VersionCallback callback;

    public ApplyNameTask(VersionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        BindIpcSmartConfigStartFragment.showRenameDialogOf(callback.fragment, callback.device.getmCameraId(), callback.flag, false);
    }


}

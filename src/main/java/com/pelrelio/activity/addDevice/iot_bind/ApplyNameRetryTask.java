/*
 * Shows the rename dialog for the callback's camera with hasShowPw true, so encryption is set
 * before message 11 closes the screen.
 */
package com.pelrelio.activity.addDevice.iot_bind;

public class ApplyNameRetryTask implements Runnable {
    private final VersionCallback callback;

    public ApplyNameRetryTask(VersionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        BindIpcSmartConfigStartFragment.showRenameDialogOf(callback.fragment, callback.device.getmCameraId(), callback.flag, true);
    }


}

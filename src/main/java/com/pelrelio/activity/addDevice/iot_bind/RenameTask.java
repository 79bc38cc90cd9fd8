/*
 * Runs after the version query has failed too many times: it dismisses the loading indicator and
 * shows the rename dialog with hasShowPw true.
 */
package com.pelrelio.activity.addDevice.iot_bind;

public class RenameTask implements Runnable {
    private final VersionCallback callback;

    public RenameTask(VersionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        BindIpcSmartConfigStartFragment.getHostActivity(callback.fragment).dismissLoading();
        BindIpcSmartConfigStartFragment.showRenameDialogOf(callback.fragment, callback.device.getmCameraId(), callback.flag, true);
    }


}

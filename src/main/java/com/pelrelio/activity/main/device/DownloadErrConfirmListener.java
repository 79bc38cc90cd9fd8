/*
 * Confirm handler for the dialog shown by DownloadErrTask; through the task's download listener it
 * updates the device state at that position, passing true only as the last flag.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.widget.dialog.DialogOkListener;

public class DownloadErrConfirmListener implements DialogOkListener {

    public final DownloadErrTask downloadErrTask;

    public DownloadErrConfirmListener(DownloadErrTask downloadErrTask) {
        this.downloadErrTask = downloadErrTask;
    }

    @Override
    public void onClick() {
        FragmentDeviceListV3.updateDeviceState(downloadErrTask.cloudDownloadListener.fragment, downloadErrTask.cloudDownloadListener.position, false, true);
    }
}

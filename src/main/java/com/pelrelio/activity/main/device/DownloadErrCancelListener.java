/*
 * Cancel handler for the dialog shown by DownloadErrTask; it reaches the fragment and position
 * through the task's download listener and updates the device state with both flags false.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.widget.dialog.DialogCancelListener;

public class DownloadErrCancelListener implements DialogCancelListener {

    public final DownloadErrTask downloadErrTask;

    public DownloadErrCancelListener(DownloadErrTask downloadErrTask) {
        this.downloadErrTask = downloadErrTask;
    }

    @Override
    public void onClick() {
        FragmentDeviceListV3.updateDeviceState(downloadErrTask.cloudDownloadListener.fragment, downloadErrTask.cloudDownloadListener.position, false, false);
    }
}

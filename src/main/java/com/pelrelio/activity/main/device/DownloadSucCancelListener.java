/*
 * Cancel handler for the dialog shown by DownloadSucTask; it reaches the fragment and position
 * through the task's download listener and updates the device state with both flags false.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.widget.dialog.DialogCancelListener;

public class DownloadSucCancelListener implements DialogCancelListener {

    public final DownloadSucTask downloadSucTask;

    public DownloadSucCancelListener(DownloadSucTask downloadSucTask) {
        this.downloadSucTask = downloadSucTask;
    }

    @Override
    public void onClick() {
        FragmentDeviceListV3.updateDeviceState(downloadSucTask.cloudDownloadListener.fragment, downloadSucTask.cloudDownloadListener.position, false, false);
    }
}

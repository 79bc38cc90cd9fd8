/*
 * Confirm handler for the dialog shown by DownloadSucTask; through the task's download listener it
 * updates the device state at that position, passing true only as the last flag.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.widget.dialog.DialogOkListener;

public class DownloadSucConfirmListener implements DialogOkListener {

    public final DownloadSucTask downloadSucTask;

    public DownloadSucConfirmListener(DownloadSucTask downloadSucTask) {
        this.downloadSucTask = downloadSucTask;
    }

    @Override
    public void onClick() {
        FragmentDeviceListV3.updateDeviceState(downloadSucTask.cloudDownloadListener.fragment, downloadSucTask.cloudDownloadListener.position, false, true);
    }
}

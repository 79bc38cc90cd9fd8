/*
 * Confirm handler for the cloud dialog built by CloudDialogTask; it updates the device state at
 * the task's position, passing true only as the last flag.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.widget.dialog.DialogOkListener;

public class CloudDialogConfirmListener implements DialogOkListener {

    public final CloudDialogTask cloudDialogTask;

    public CloudDialogConfirmListener(CloudDialogTask cloudDialogTask) {
        this.cloudDialogTask = cloudDialogTask;
    }

    @Override
    public void onClick() {
        FragmentDeviceListV3.updateDeviceState(cloudDialogTask.fragment, cloudDialogTask.position, false, true);
    }
}

/*
 * Cancel handler for the cloud dialog built by CloudDialogTask; it updates the device state at the
 * task's position, passing false for both flags.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.widget.dialog.DialogCancelListener;

public class CloudDialogCancelListener implements DialogCancelListener {

    public final CloudDialogTask cloudDialogTask;

    public CloudDialogCancelListener(CloudDialogTask cloudDialogTask) {
        this.cloudDialogTask = cloudDialogTask;
    }

    @Override
    public void onClick() {
        FragmentDeviceListV3.updateDeviceState(cloudDialogTask.fragment, cloudDialogTask.position, false, false);
    }
}

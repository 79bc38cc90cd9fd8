/*
 * Runnable that shows the cloud info dialog for one device, passing the uid and the cloud value
 * from the stored result. Both buttons get listeners that read this task's fragment and position
 * back to update that row.
 */
package com.pelrelio.activity.main.device;

import com.nordaren.core.model.XmCloudResult;

public class CloudDialogTask implements Runnable {

    public final FragmentDeviceListV3 fragment;
    public final String uid;
    public final XmCloudResult cloudResult;
    public final int position;

    public CloudDialogTask(FragmentDeviceListV3 fragment, String uid, XmCloudResult cloudResult, int position) {
        this.fragment = fragment;
        this.uid = uid;
        this.cloudResult = cloudResult;
        this.position = position;
    }

    @Override
    public void run() {
        FragmentDeviceListV3.showCloudInfoDialog(fragment, uid, cloudResult.getCloud(), new CloudDialogConfirmListener(this),
                new CloudDialogCancelListener(this));
    }
}

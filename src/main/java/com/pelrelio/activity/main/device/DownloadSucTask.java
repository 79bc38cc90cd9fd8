/*
 * UI-thread task posted when a cloud download succeeds; it shows the cloud info dialog with the
 * listener's uid and cloud value. Its buttons update the device state at the stored position.
 */
package com.pelrelio.activity.main.device;

public class DownloadSucTask implements Runnable {

    public final CloudDownloadListener cloudDownloadListener;

    public DownloadSucTask(CloudDownloadListener cloudDownloadListener) {
        this.cloudDownloadListener = cloudDownloadListener;
    }

    @Override
    public void run() {
        FragmentDeviceListV3.showCloudInfoDialog(cloudDownloadListener.fragment, cloudDownloadListener.uid, cloudDownloadListener.cloudResult.getCloud(),
                new DownloadSucConfirmListener(this), new DownloadSucCancelListener(this));
    }
}

/*
 * UI-thread task posted when a cloud download fails; it logs, then shows the default cloud dialog
 * with the result's cloud value. Unlike the success path it passes no uid, and it wires both
 * buttons to row updates.
 */
package com.pelrelio.activity.main.device;

import debuglog.DebugLogger;

public class DownloadErrTask implements Runnable {

    public final CloudDownloadListener cloudDownloadListener;

    public DownloadErrTask(CloudDownloadListener cloudDownloadListener) {
        this.cloudDownloadListener = cloudDownloadListener;
    }

    @Override
    public void run() {
        DebugLogger.debug("showCloudDialog downLoad onErr: ");
        FragmentDeviceListV3.showDefaultCloudDialog(cloudDownloadListener.fragment, cloudDownloadListener.cloudResult.getCloud(), new DownloadErrConfirmListener(this), new DownloadErrCancelListener(this));
    }
}

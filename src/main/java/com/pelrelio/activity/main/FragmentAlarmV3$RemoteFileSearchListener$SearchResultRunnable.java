/*
 * Result step posted by RemoteFileSearchListener.onSuc. It dismisses the loading dialog and then
 * chooses how to open the alarm file, based on what the remote search returned.
 */
package com.pelrelio.activity.main;

import java.util.List;

public class FragmentAlarmV3$RemoteFileSearchListener$SearchResultRunnable implements
        Runnable {

    public final FragmentAlarmV3$RemoteFileSearchListener
            remoteFileSearchListener;
    public final List xmFileList;

    public FragmentAlarmV3$RemoteFileSearchListener$SearchResultRunnable(
            FragmentAlarmV3$RemoteFileSearchListener remoteFileSearchListener, List list) {
        this.remoteFileSearchListener = remoteFileSearchListener;
        this.xmFileList = list;
    }

    @Override
    public void run() {
        FragmentAlarmV3.getLoadingDialog(this.remoteFileSearchListener.fragment).dismissLoading();
        // An empty result falls back to searchCloudIndex for the file's camera. A result with any
        // files plays the alarm file directly through playAlarmFileFor.
        if (this.xmFileList.size() == 0) {
            FragmentAlarmV3.searchCloudIndex(this.remoteFileSearchListener.fragment,
                    this.remoteFileSearchListener.file.getCameraId());
        } else {
            FragmentAlarmV3.playAlarmFileFor(this.remoteFileSearchListener.fragment,
                    this.remoteFileSearchListener.file);
        }
    }
}

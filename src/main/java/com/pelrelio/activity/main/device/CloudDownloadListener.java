/*
 * Callback for a cloud download for one device. Whether it succeeds or fails, it hands work to the
 * UI thread of the fragment's activity, which then shows a dialog about the stored cloud result.
 */
package com.pelrelio.activity.main.device;

import com.nordaren.core.model.XmCloudResult;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

import debuglog.DebugLogger;

public class CloudDownloadListener implements OnXmListener<Boolean> {

    public final FragmentDeviceListV3 fragment;
    public final XmCloudResult cloudResult;
    public final int position;
    public final String uid;

    public CloudDownloadListener(FragmentDeviceListV3 fragment, XmCloudResult cloudResult, int position, String uid) {
        this.fragment = fragment;
        this.cloudResult = cloudResult;
        this.position = position;
        this.uid = uid;
    }

    @Override
    public void onSuc(Boolean b) {
        DebugLogger.info("PwLog: ", "showCloudDialog downLoad onSuc: ");
        // The dialog is shown through runOnUiThread, so it runs on the activity's main thread
        // whichever thread delivers onSuc.
        FragmentDeviceListV3.getDownloadSucActivity(fragment).runOnUiThread(new DownloadSucTask(this));
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        // On failure a default cloud dialog is shown instead, and its buttons update the row the
        // same way.
        FragmentDeviceListV3.getDownloadErrActivity(fragment).runOnUiThread(new DownloadErrTask(this));
    }
}

/*
 * Receives the camera build version requested by fetchCameraVersion, carrying its show and
 * bindBase flags as first and second. A version that VersionUtils.isSupportedVersion accepts goes
 * to finishSetup through ShowSuccessRunnable; any other goes through RetryBindRunnable. Errors
 * re-run the query through RetryLanRunnable until retryCount exceeds maxRetries, and then
 * RetryVersionRunnable takes over.
 */
package com.pelrelio.activity.addDevice.addbywired;

import com.pelrelio.myutil.VersionUtils;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

public class VersionCallback implements OnXmListener<String> {


    final AddDeviceByWiredConnectActivity activity;
    final boolean first;
    final boolean second;

    public VersionCallback(AddDeviceByWiredConnectActivity act, boolean p1, boolean p2) {
        this.activity = act;
        this.first = p1;
        this.second = p2;
    }


    @Override
    public void onSuc(String buildVersion) {
         if (VersionUtils.isSupportedVersion(0,buildVersion)) {
            activity.getMessageHandler().post(new ShowSuccessRunnable(this));
        } else {
            activity.getMessageHandler().post(new RetryBindRunnable(this));
        }
    }

    @Override
    public void onErr(XmErrInfo xmErrinfo) {
        // With maxRetries 3, errors seen at counts 0 to 3 retry; the error at count 4 posts
        // RetryVersionRunnable, after five requests in all.
        if (activity.retryCount > activity.maxRetries) {
            activity.getMessageHandler().post(new RetryVersionRunnable(this));
        } else {
            // 重新走之前流程
            activity.getMessageHandler().post(new RetryLanRunnable(this));
        }

    }
}

/*
 * Handles the version request from fetchCameraVersion. A reply that
 * VersionUtils.isSupportedVersion accepts leads to the rename dialog without encryption; any other
 * reply leads to it with encryption. Every outcome is posted on the activity's messageHandler, and
 * retryFlag reaches showRenameDialog unchanged.
 */
package com.pelrelio.activity.addDevice;

import com.pelrelio.myutil.VersionUtils;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

class VersionCallback implements OnXmListener<String> {
    final AddDeviceConfigSearchActivity activity;
    final XmDevice device;
    final boolean retryFlag;

    VersionCallback(AddDeviceConfigSearchActivity addDeviceConfigSearchActivity, XmDevice xmDevice, boolean z) {
        this.activity = addDeviceConfigSearchActivity;
        this.device = xmDevice;
        this.retryFlag = z;
    }

    @Override
    public void onSuc(String str) {
        this.activity.dismissLoading();
        if (VersionUtils.isSupportedVersion(0, str)) {
            this.activity.getMainHandler().post(new FoundSuccessRunnable(this));
        } else {
            this.activity.getMainHandler().post(new FoundFailureRunnable(this));
        }
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        // With maxRetries at 3, errors re-fetch while retryCount is 0 to 3; once it reaches 4, the
        // next error opens the rename dialog instead. Loading stays shown between retries.
        if (this.activity.retryCount <= this.activity.maxRetries) {
            this.activity.getMainHandler().post(new FetchRetryRunnable(this));
        } else {
            this.activity.getMainHandler().post(new ShowRetryErrorRunnable(this));
        }
    }
}

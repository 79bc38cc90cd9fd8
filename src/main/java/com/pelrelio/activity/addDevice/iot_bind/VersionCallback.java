/*
 * Handles the camera version query from queryCameraVersion. On success it picks the rename flow: a
 * supported version uses ApplyNameTask, which skips encryption, and any other version uses
 * ApplyNameRetryTask, which sets encryption. Each error re-runs onDeviceAdded through RetryTask
 * until the fragment's retry count passes its limit, and then RenameTask is used. flag is the
 * union value, which the tasks pass on as canOpenLink.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import com.pelrelio.myutil.VersionUtils;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

public class VersionCallback implements OnXmListener<String> {
    final BindIpcSmartConfigStartFragment fragment;
    final XmDevice device;
    final boolean flag;

    public VersionCallback(BindIpcSmartConfigStartFragment fragment, XmDevice xmDevice, boolean a) {
        this.fragment = fragment;
        this.device = xmDevice;
        this.flag = a;
    }

    @Override
    public void onSuc(String s) {
        BindIpcSmartConfigStartFragment.getHostActivity(fragment).dismissLoading();
        if (VersionUtils.isSupportedVersion(0, s)) {
            BindIpcSmartConfigStartFragment.getUiHandler(fragment).post(new ApplyNameTask(this));
        } else {
            BindIpcSmartConfigStartFragment.getUiHandler(fragment).post(new ApplyNameRetryTask(this));
        }
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        // With retryCount starting at 0 and a limit of 3, errors at counts 0 to 3 retry, and the
        // fifth error goes to RenameTask. The loading indicator stays up because onDeviceAdded
        // shows it again.
        if (BindIpcSmartConfigStartFragment.getRetryCount(fragment) <= BindIpcSmartConfigStartFragment.getMaxRetries(fragment)) {
            BindIpcSmartConfigStartFragment.getUiHandler(fragment).post(new RetryTask(this));
        } else {
            BindIpcSmartConfigStartFragment.getUiHandler(fragment).post(new RenameTask(this));
        }
    }
}

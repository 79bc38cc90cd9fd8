/*
 * Receives the camera's firmware version and gates the cloud feature on it. When the comparison
 * with the minimum cloud version returns true, it requests the cloud order info and hands the
 * reply to CloudOrderListener. Otherwise, and on error, it dismisses the loading indicator and
 * shows a toast.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.R;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.ToastHelper;

import app.util.VersionCheckUtil;

public class CloudSupportListener implements OnXmListener<String> {

    public final FragmentDeviceListV3 fragment;
    public final int cameraId;

    public CloudSupportListener(FragmentDeviceListV3 fragment, int cameraId) {
        this.fragment = fragment;
        this.cameraId = cameraId;
    }

    @Override
    public void onSuc(String fwVersion) {
        if (VersionCheckUtil.compareFirmwareVersion(VersionCheckUtil.versionMinCloudIpc6, fwVersion)) {
            FragmentDeviceListV3.getCloudSupportXmSystem(fragment).xmGetInfoManager(cameraId)
                    .xmGetCloudOrderInfo(new CloudOrderListener(this));
        } else {
            // 固件版本不支持该功能
            FragmentDeviceListV3.getUnsupportedActivity(fragment).dismissLoading();
            ToastHelper.showShortResource(FragmentDeviceListV3.getUnsupportedToastContext(fragment), R.string.this_device_does_not_support_this_feature);
        }
    }

    @Override
    public void onErr(XmErrInfo info) {
        // Before the timeout toast, errors also go to the fragment's request error handler with
        // their error id and code.
        FragmentDeviceListV3.getVersionErrActivity(fragment).dismissLoading();
        FragmentDeviceListV3.getVersionErrHandler(fragment).handleRequestError(info.errId, info.errCode);
        ToastHelper.showShortResource(FragmentDeviceListV3.getVersionErrToastContext(fragment), R.string.connect_timeout);
    }
}

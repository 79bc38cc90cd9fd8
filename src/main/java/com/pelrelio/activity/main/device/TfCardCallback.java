/*
 * Continues the alarm-setting flow once a device's TF card list arrives. The camera version is
 * then requested, and the card list and version both go to CameraVersionCallback, which picks the
 * screen. On failure loading is dismissed, the error id and code go to the host activity's
 * handleRequestError, and a long connect_timeout toast follows.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.R;
import com.pelrelio.model.MdXmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.ToastHelper;

import java.util.List;

public class TfCardCallback implements OnXmListener<List<XmTFCard>> {
    public final DeviceListCallback callback;
    public final MdXmDevice device;

    public TfCardCallback(DeviceListCallback deviceListCallback, MdXmDevice mdXmDevice) {
        this.callback = deviceListCallback;
        this.device = mdXmDevice;
    }

    @Override
    public void onSuc(List<XmTFCard> list) {
        // Loading stays visible here; CameraVersionCallback dismisses it on either outcome.
        FragmentDeviceListV3.getXmSystem72(this.callback.fragment).xmGetInfoManager(this.device.getDevInfo().getmCameraId()).xmGetCameraVersion(new CameraVersionCallback(this, list));
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        FragmentDeviceListV3.getHostActivity57(this.callback.fragment).dismissLoading();
        FragmentDeviceListV3.getHostActivity60(this.callback.fragment).handleRequestError(xmErrInfo.errId, xmErrInfo.errCode);
        ToastHelper.showLongResource(FragmentDeviceListV3.getHostActivity65(this.callback.fragment), R.string.connect_timeout);
    }
}

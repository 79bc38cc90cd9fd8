/*
 * Result callback for a lamp control sent over the online path. On both outcomes it dismisses
 * loading. Failure shows a communication toast; success records the control for the device's
 * camera id with a last argument of 2. Unlike the LAN and Wi-Fi listeners, it never removes
 * handler message 115.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.R;
import com.pelrelio.model.MdXmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLampControl;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ToastHelper;

public class LampControlOnlineListener implements OnXmSimpleListener {

    public final DeviceListCallback deviceListCallback;
    public final MdXmDevice device;
    public final XmLampControl control;

    public LampControlOnlineListener(DeviceListCallback deviceListCallback, MdXmDevice device, XmLampControl control) {
        this.deviceListCallback = deviceListCallback;
        this.device = device;
        this.control = control;
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        FragmentDeviceListV3.getOnlineLampErrActivity(deviceListCallback.fragment).dismissLoading();
        ToastHelper.showShortResource(deviceListCallback.fragment.getActivity(), R.string.communication_failed);
    }

    @Override
    public void onSuc() {
        FragmentDeviceListV3.getOnlineLampSucActivity(deviceListCallback.fragment).dismissLoading();
        FragmentDeviceListV3.updateLampControl(deviceListCallback.fragment, device.getDevInfo().getmCameraId(), control, 2);
    }
}

/*
 * Result callback for a lamp control sent over the LAN path. Both outcomes remove pending handler
 * messages and dismiss loading. Failure shows a communication toast; success records the control
 * in the fragment for the device's camera id with a last argument of 1, where the Wi-Fi listener
 * passes 0 and the online listener passes 2.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.R;
import com.pelrelio.model.MdXmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLampControl;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ToastHelper;

public class LampControlLanListener implements OnXmSimpleListener {

    public final DeviceListCallback deviceListCallback;
    public final MdXmDevice device;
    public final XmLampControl control;

    public LampControlLanListener(DeviceListCallback deviceListCallback, MdXmDevice device, XmLampControl control) {
        this.deviceListCallback = deviceListCallback;
        this.device = device;
        this.control = control;
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        // Removing messages with what 115 first stops delayed handler work queued under that code
        // from running after this reply arrives.
        FragmentDeviceListV3.getHandler(deviceListCallback.fragment).removeMessages(115);
        FragmentDeviceListV3.getLanLampErrActivity(deviceListCallback.fragment).dismissLoading();
        ToastHelper.showShortResource(deviceListCallback.fragment.getActivity(), R.string.communication_failed);
    }

    @Override
    public void onSuc() {
        // Success clears the same message before recording the control.
        FragmentDeviceListV3.getHandler(deviceListCallback.fragment).removeMessages(115);
        FragmentDeviceListV3.getLanLampSucActivity(deviceListCallback.fragment).dismissLoading();
        FragmentDeviceListV3.updateLampControl(deviceListCallback.fragment, device.getDevInfo().getmCameraId(), control, 1);

    }
}

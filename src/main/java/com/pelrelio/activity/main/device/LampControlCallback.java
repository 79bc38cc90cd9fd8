/*
 * Handles the answer to a lamp control command for one device. Both outcomes cancel queued message
 * 115 on the fragment's handler and dismiss loading. On failure a communication_failed toast is
 * shown. On success the captured XmLampControl is applied to the list through
 * FragmentDeviceListV3.applyLampControl for that device's camera id.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.R;
import com.pelrelio.model.MdXmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLampControl;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ToastHelper;

public class LampControlCallback implements OnXmSimpleListener {
    public final XmLampControl control;
    public final DeviceListCallback callback;
    public final MdXmDevice device;

    public LampControlCallback(DeviceListCallback deviceListCallback, MdXmDevice mdXmDevice, XmLampControl xmLampControl) {
        this.callback = deviceListCallback;
        this.device = mdXmDevice;
        this.control = xmLampControl;
    }

    @Override
    public void onErr(final XmErrInfo xmErrInfo) {
        FragmentDeviceListV3.getHandler2(this.callback.fragment).removeMessages(115);
        FragmentDeviceListV3.getHostActivity21(this.callback.fragment).dismissLoading();
        ToastHelper.showShortResource(this.callback.fragment.getActivity(), R.string.communication_failed);
    }

    @Override
    public void onSuc() {
        FragmentDeviceListV3.getHandler2(this.callback.fragment).removeMessages(115);
        FragmentDeviceListV3.getHostActivity25(this.callback.fragment).dismissLoading();
        // Applies the control object held since construction, so the list shows the command that
        // was sent; nothing is read back from the device here.
        FragmentDeviceListV3.applyLampControl(this.callback.fragment, this.device.getDevInfo().getmCameraId(), this.control, 3);
    }
}

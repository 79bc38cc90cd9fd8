/*
 * Reports the outcome of a connect request started for a device in the list. Either way the
 * loading indicator is cleared first. Failure then shows a communication_failed toast, and success
 * passes the device to FragmentDeviceListV3.handleDeviceUpdate.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.R;
import com.pelrelio.model.MdXmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ToastHelper;

public class ConnectDeviceListener implements OnXmSimpleListener {
    public final MdXmDevice device;
    public final DeviceListCallback callback;

    public ConnectDeviceListener(DeviceListCallback deviceListCallback, MdXmDevice mdXmDevice) {
        this.callback = deviceListCallback;
        this.device = mdXmDevice;
    }

    @Override
    public void onErr(final XmErrInfo xmErrInfo) {
        FragmentDeviceListV3.getBaseActivity2(this.callback.fragment).dismissLoading();
        ToastHelper.showShortResource(this.callback.fragment.getActivity(), R.string.communication_failed);
    }

    @Override
    public void onSuc() {
        FragmentDeviceListV3.getBaseActivity7(this.callback.fragment).dismissLoading();
        // Uses the device captured at construction rather than looking it up again.
        FragmentDeviceListV3.handleDeviceUpdate(this.callback.fragment, this.device);
    }
}

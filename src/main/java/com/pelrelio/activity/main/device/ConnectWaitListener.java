/*
 * Waits on a connect request whose only follow-up is UI cleanup. Both outcomes cancel queued
 * message 115 on the fragment's handler and dismiss loading; only a failure adds a
 * communication_failed toast.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.R;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ToastHelper;

public class ConnectWaitListener implements OnXmSimpleListener {
    public final DeviceListCallback callback;

    public ConnectWaitListener(DeviceListCallback deviceListCallback) {
        this.callback = deviceListCallback;
    }

    @Override
    public void onErr(final XmErrInfo err) {
        // Message 115 is removed before loading is dismissed on both paths, so no pending message
        // with that code is left in the handler's queue.
        FragmentDeviceListV3.getHandler2(this.callback.fragment).removeMessages(115);
        FragmentDeviceListV3.getHostActivity51(this.callback.fragment).dismissLoading();
        ToastHelper.showShortResource(this.callback.fragment.getActivity(), R.string.communication_failed);
    }

    @Override
    public void onSuc() {
        FragmentDeviceListV3.getHandler2(this.callback.fragment).removeMessages(115);
        FragmentDeviceListV3.getHostActivity54(this.callback.fragment).dismissLoading();
    }
}

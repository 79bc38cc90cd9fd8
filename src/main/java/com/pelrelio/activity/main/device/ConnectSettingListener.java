/*
 * Completes the connect step that comes before showing device settings. Both outcomes log the
 * result, cancel queued message 115 on the fragment's handler and dismiss loading. Failure then
 * shows a communication_failed toast. Success posts ShowSettingRunnable, so the device status
 * update runs later from the fragment's setting handler rather than inside this callback.
 */
package com.pelrelio.activity.main.device;

import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.model.MdXmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ToastHelper;

import debuglog.DebugLogger;

public class ConnectSettingListener implements OnXmSimpleListener {
    public final MdXmDevice device;
    public final DeviceListCallback callback;

    public ConnectSettingListener(DeviceListCallback deviceListCallback, MdXmDevice mdXmDevice) {
        this.callback = deviceListCallback;
        this.device = mdXmDevice;
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        // The error object is serialised with Gson so that all of its fields appear in the log
        // line.
        DebugLogger.log("FragmentDeviceListV3", "onToDevSetting xmSetMgrConnect onErr info: " + new Gson().toJson(xmErrInfo));
        FragmentDeviceListV3.getHandler2(this.callback.fragment).removeMessages(115);
        FragmentDeviceListV3.getSettingErrActivity(this.callback.fragment).dismissLoading();
        ToastHelper.showShortResource(this.callback.fragment.getActivity(), R.string.communication_failed);
    }

    @Override
    public void onSuc() {
        DebugLogger.log("FragmentDeviceListV3", "onToDevSetting xmSetMgrConnect onSuc: 1");
        FragmentDeviceListV3.getHandler2(this.callback.fragment).removeMessages(115);
        FragmentDeviceListV3.getSettingSucActivity(this.callback.fragment).dismissLoading();
        FragmentDeviceListV3.getSettingHandler(this.callback.fragment).post(new ShowSettingRunnable(this));
    }
}

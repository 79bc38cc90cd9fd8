/*
 * Continues the refresh path once a device's version string arrives. Low-power devices, and
 * devices that lack PIR support or a passing version, get a status refresh through the fragment's
 * device status helper and then have loading dismissed. PIR devices on a passing version instead
 * read the switch alarm state through AlarmSwitchCallback. That callback writes the combined alarm
 * state and, through AlarmStateCallback, clears loading later on the UI thread. A failure shows
 * the connect_timeout toast.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.R;
import com.pelrelio.model.MdXmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.ToastHelper;

import listener.ActionListener;

import app.util.VersionCheckUtil;

import debuglog.DebugLogger;

public class PirCheckCallback implements OnXmListener<String> {
    public final DeviceListCallback callback;
    public final MdXmDevice device;
    /**
     * Passed unchanged to refreshStatus on both status-refresh paths.
     */
    public final ActionListener listener;

    public PirCheckCallback(DeviceListCallback deviceListCallback, MdXmDevice mdXmDevice, ActionListener deviceListListener) {
        this.callback = deviceListCallback;
        this.device = mdXmDevice;
        this.listener = deviceListListener;
    }

    @Override
    public void onSuc(String str) {
        int i = this.device.getDevInfo().getmCameraId();
        if (this.device.getDevInfo().isLowPowerDevice()) {
            // The status helper may be null; the refresh is then skipped, but loading is still
            // dismissed.
            if (FragmentDeviceListV3.getDeviceStatusHelper(this.callback.fragment) != null) {
                FragmentDeviceListV3.getDeviceStatusHelper(this.callback.fragment).refreshStatus(i, false, this.listener);
            }
            FragmentDeviceListV3.getHostActivity15(this.callback.fragment).dismissLoading();
            return;
        }
        DebugLogger.log("FragmentDeviceListV3", "onSuc: xmCheckFeature 6");
        boolean isSupport = FragmentDeviceListV3.getXmSystem7(this.callback.fragment).xmCheckFeature(XmFeatureAction.Feature_PIR, i);
        boolean isVersionPass = VersionCheckUtil.isCallCombineAlarmSupported(VersionCheckUtil.versionCallCombineAlarm, str);
        // PIR devices on a new enough firmware get their combined alarm state synced first
        if (isSupport && isVersionPass) {
            XmSysManager.getInstance().xmGetInfoManager(i).xmGetSwitchAlarmState(new AlarmSwitchCallback(this, i));
            // Returns without dismissing loading; the alarm chain dismisses it when the read fails
            // or when the save succeeds or fails.
            return;
        }
        if (FragmentDeviceListV3.getDeviceStatusHelper(this.callback.fragment) != null) {
            FragmentDeviceListV3.getDeviceStatusHelper(this.callback.fragment).refreshStatus(i, false, this.listener);
        }
        FragmentDeviceListV3.getHostActivity49(this.callback.fragment).dismissLoading();
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        FragmentDeviceListV3.getHostActivity6(this.callback.fragment).dismissLoading();
        ToastHelper.showShortResource(FragmentDeviceListV3.getHostActivity11(this.callback.fragment), R.string.connect_timeout);
    }
}

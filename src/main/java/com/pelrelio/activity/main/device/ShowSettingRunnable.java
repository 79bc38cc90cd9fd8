/*
 * Deferred step posted by ConnectSettingListener after a successful connect. It passes that
 * listener's device to FragmentDeviceListV3.updateDeviceStatus from the fragment's setting
 * handler.
 */
package com.pelrelio.activity.main.device;

public class ShowSettingRunnable implements Runnable {
    public final ConnectSettingListener connectSetting;

    public ShowSettingRunnable(ConnectSettingListener connectSettingListener) {
        this.connectSetting = connectSettingListener;
    }

    @Override
    public void run() {
        FragmentDeviceListV3.updateDeviceStatus(this.connectSetting.callback.fragment, this.connectSetting.device);
    }
}

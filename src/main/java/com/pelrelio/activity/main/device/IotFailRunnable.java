/*
 * UI-thread step run by AlarmSwitchCallback when reading the switch alarm state fails. It
 * dismisses loading, then shows the iot_get_fail toast on the fragment's host activity.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.R;
import com.nordaren.utils.ToastHelper;

public class IotFailRunnable implements Runnable {
    public final AlarmSwitchCallback alarmSwitch;

    public IotFailRunnable(AlarmSwitchCallback alarmSwitchCallback) {
        this.alarmSwitch = alarmSwitchCallback;
    }

    @Override
    public void run() {
        FragmentDeviceListV3.getHostActivity20(this.alarmSwitch.pirCheck.callback.fragment).dismissLoading();
        ToastHelper.showShortResource(FragmentDeviceListV3.getHostActivity24(this.alarmSwitch.pirCheck.callback.fragment), R.string.iot_get_fail);
    }
}

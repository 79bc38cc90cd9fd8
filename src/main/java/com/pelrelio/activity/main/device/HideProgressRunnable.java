/*
 * UI-thread step for a failed combined alarm save. It reaches the fragment through the
 * AlarmStateCallback chain and only dismisses the loading indicator.
 */
package com.pelrelio.activity.main.device;

public class HideProgressRunnable implements Runnable {
    public final AlarmStateCallback alarmState;

    public HideProgressRunnable(AlarmStateCallback alarmStateCallback) {
        this.alarmState = alarmStateCallback;
    }

    @Override
    public void run() {
        FragmentDeviceListV3.getHostActivity31(this.alarmState.alarmSwitch.pirCheck.callback.fragment).dismissLoading();
    }
}

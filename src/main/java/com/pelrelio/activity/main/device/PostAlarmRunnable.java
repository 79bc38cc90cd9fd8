/*
 * UI-thread step after the combined alarm state is saved. It dismisses loading and posts a
 * LowpowerDevRefreshEvent for the camera id held by AlarmSwitchCallback, so event bus subscribers
 * can refresh that device.
 */
package com.pelrelio.activity.main.device;

import bus.EventBus;
import events.LowpowerDevRefreshEvent;

public class PostAlarmRunnable implements Runnable {
    public final AlarmStateCallback alarmState;

    public PostAlarmRunnable(AlarmStateCallback alarmStateCallback) {
        this.alarmState = alarmStateCallback;
    }

    @Override
    public void run() {
        FragmentDeviceListV3.getHostActivity43(this.alarmState.alarmSwitch.pirCheck.callback.fragment).dismissLoading();
        LowpowerDevRefreshEvent lowpowerDevRefreshEvent = new LowpowerDevRefreshEvent();
        lowpowerDevRefreshEvent.setCameraId(this.alarmState.alarmSwitch.cameraId);
        EventBus.getInstance().post(lowpowerDevRefreshEvent);
    }
}

/*
 * Runs on the UI thread after a combined alarm write succeeds: stores the sent info as the
 * activity's current state, redraws the views from it, and posts a CombineAlarmEvent carrying the
 * camera id on the default event bus.
 */
package com.pelrelio.activity.device.setting_alarm;

import bus.EventBus;
import events.CombineAlarmEvent;

public class ApplySuccessRunnable implements Runnable {
    public final SetAlarmCallback callback;

    public ApplySuccessRunnable(SetAlarmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.dismissLoading();
        // The info must be stored first, because refreshViews reads it.
        DeviceCombineAlarmSettingActivity.setCombineAlarmInfo(callback.activity, callback.info);
        DeviceCombineAlarmSettingActivity.refreshViewsOnUi(callback.activity);
        CombineAlarmEvent event = new CombineAlarmEvent();
        event.setCameraId(DeviceCombineAlarmSettingActivity.getCameraInfo(callback.activity).cameraId);
        EventBus.getDefault().post(event);
    }
}

/*
 * Runs on the UI thread after a combined alarm write fails: clears the loading indicator, redraws
 * from the last stored settings so the rejected change vanishes, and shows an error toast.
 */
package com.pelrelio.activity.device.setting_alarm;

import com.pelrelio.R;
import com.nordaren.utils.ToastHelper;

public class OperateErrorRunnable implements Runnable {
    public final SetAlarmCallback callback;

    public OperateErrorRunnable(SetAlarmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.dismissLoading();
        DeviceCombineAlarmSettingActivity.refreshViewsOnUi(callback.activity);
        ToastHelper.showShortResource(callback.activity.hostActivity, R.string.operate_err);
    }
}

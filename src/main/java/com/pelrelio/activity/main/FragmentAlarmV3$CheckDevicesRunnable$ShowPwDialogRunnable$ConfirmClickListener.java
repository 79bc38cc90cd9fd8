/*
 * Dialog OK handler for the prompt that ShowPwDialogRunnable builds. On confirm it passes the
 * captured camera id to FragmentAlarmV3.selectDeviceById, which selects the device the prompt was
 * raised for.
 */
package com.pelrelio.activity.main;

import com.pelrelio.widget.dialog.DialogOkListener;

public class FragmentAlarmV3$CheckDevicesRunnable$ShowPwDialogRunnable$ConfirmClickListener implements DialogOkListener {

    public final FragmentAlarmV3$CheckDevicesRunnable$ShowPwDialogRunnable showTask;

    public FragmentAlarmV3$CheckDevicesRunnable$ShowPwDialogRunnable$ConfirmClickListener(FragmentAlarmV3$CheckDevicesRunnable$ShowPwDialogRunnable showPwDialogRunnable) {
        this.showTask = showPwDialogRunnable;
    }

    @Override
    public void onClick() {
        FragmentAlarmV3.selectDeviceById(showTask.checker.fragment, showTask.cameraId);
    }
}

/*
 * Dialog cancel handler for the same prompt. Its "not remind again" button stores the never-remind
 * flag in AlarmPrefs, and CheckDevicesRunnable checks that flag before it posts a prompt.
 */
package com.pelrelio.activity.main;

import ads.AlarmPrefs;
import com.pelrelio.widget.dialog.DialogCancelListener;

public class FragmentAlarmV3$CheckDevicesRunnable$ShowPwDialogRunnable$DontRemindClickListener implements DialogCancelListener{

    public final FragmentAlarmV3$CheckDevicesRunnable$ShowPwDialogRunnable showTask;

    public FragmentAlarmV3$CheckDevicesRunnable$ShowPwDialogRunnable$DontRemindClickListener(FragmentAlarmV3$CheckDevicesRunnable$ShowPwDialogRunnable showPwDialogRunnable) {
        this.showTask = showPwDialogRunnable;
    }

    @Override
    public void onClick() {
        AlarmPrefs.setNeverRemindBuyCloud(FragmentAlarmV3
                .getDialogContext(showTask.checker.fragment), true);
    }
}

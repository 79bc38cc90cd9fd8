/*
 * Posted to the UI thread by CheckDevicesRunnable, this runnable shows a PwInfoDialog. The
 * dialog's text is the str_cant_record_buy_cloud string formatted with the device name. The dialog
 * lives on the fragment behind its getPwDialog and setPwDialog accessors. Its cancel button is
 * wired to DontRemindClickListener and its OK button to ConfirmClickListener, and both listeners
 * read checker and cameraId back from this runnable.
 */
package com.pelrelio.activity.main;

import com.pelrelio.R;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.XmDevice;

import java.util.Locale;

public class FragmentAlarmV3$CheckDevicesRunnable$ShowPwDialogRunnable implements Runnable {

    public final FragmentAlarmV3$CheckDevicesRunnable checker;
    public final XmDevice device;
    /**
     * Camera id of the device the prompt is about; the confirm listener hands it to
     * selectDeviceById.
     */
    public final int cameraId;

    public FragmentAlarmV3$CheckDevicesRunnable$ShowPwDialogRunnable(FragmentAlarmV3$CheckDevicesRunnable checkDevicesRunnable, XmDevice xmDevice, int i) {
        this.checker = checkDevicesRunnable;
        this.device = xmDevice;
        this.cameraId = i;
    }

    @Override
    public void run() {
        // A new dialog is built only when none exists or the stored one is not showing, so a
        // second post while the prompt is visible does nothing.
        if (FragmentAlarmV3.getPwDialog(this.checker.fragment) == null || !FragmentAlarmV3.getPwDialog(this.checker.fragment).isShowing()) {
            FragmentAlarmV3.setPwDialog(this.checker.fragment, new PwInfoDialog(FragmentAlarmV3.getPwContext(this.checker.fragment)));
            // The format string gets the device name as its only argument and is formatted with
            // the default locale.
            FragmentAlarmV3.getPwDialog(this.checker.fragment).setContentText(String.format(
                    Locale.getDefault(),
                    FragmentAlarmV3.getResourceContext(this.checker.fragment).getString(R.string.str_cant_record_buy_cloud)
                            , this.device.getmName()));
            FragmentAlarmV3.getPwDialog(this.checker.fragment).setCancelTextRes(
                    R.string.not_remind_again,
                    new FragmentAlarmV3$CheckDevicesRunnable$ShowPwDialogRunnable$DontRemindClickListener(this));
            FragmentAlarmV3.getPwDialog(this.checker.fragment).setOkTextRes(
                    R.string.confirm,
                    new FragmentAlarmV3$CheckDevicesRunnable$ShowPwDialogRunnable$ConfirmClickListener(this));
            // Made non-cancelable, which leaves the two buttons as the user's choices.
            FragmentAlarmV3.getPwDialog(this.checker.fragment).setCancelable(false);
            FragmentAlarmV3.getPwDialog(this.checker.fragment).show();
        }
    }
}

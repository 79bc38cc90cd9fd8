/*
 * Receives the result of saving the combined alarm state and switches back to the UI thread
 * through the fragment's host activity. A failure only hides the loading indicator via
 * HideProgressRunnable, while success also posts a refresh event via PostAlarmRunnable.
 */
package com.pelrelio.activity.main.device;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

public class AlarmStateCallback implements OnXmSimpleListener {
    public final AlarmSwitchCallback alarmSwitch;

    public AlarmStateCallback(AlarmSwitchCallback alarmSwitchCallback) {
        this.alarmSwitch = alarmSwitchCallback;
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        FragmentDeviceListV3.getHostActivity39(this.alarmSwitch.pirCheck.callback.fragment).runOnUiThread(new HideProgressRunnable(this));
    }

    @Override
    public void onSuc() {
        FragmentDeviceListV3.getHostActivity47(this.alarmSwitch.pirCheck.callback.fragment).runOnUiThread(new PostAlarmRunnable(this));
    }
}

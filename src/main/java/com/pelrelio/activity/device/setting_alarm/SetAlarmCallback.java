/*
 * Receives the outcome of a combined alarm write and hands both cases to the activity's UI thread,
 * passing itself so the runnables can reach the activity and the info that was sent.
 */
package com.pelrelio.activity.device.setting_alarm;

import com.nordaren.core.model.XmCombineAlarmInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

public class SetAlarmCallback implements OnXmSimpleListener {
    /**
     * The info that was sent; on success it becomes the activity's stored state.
     */
    public final XmCombineAlarmInfo info;
    public final DeviceCombineAlarmSettingActivity activity;

    public SetAlarmCallback(DeviceCombineAlarmSettingActivity activity, XmCombineAlarmInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onSuc() {
        activity.runOnUiThread(new ApplySuccessRunnable(this));
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        activity.runOnUiThread(new OperateErrorRunnable(this));
    }
}

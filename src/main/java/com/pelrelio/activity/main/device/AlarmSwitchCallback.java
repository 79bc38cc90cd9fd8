/*
 * Handles the switch-alarm state read started by PirCheckCallback. On success it wraps the reading
 * into a combined alarm record for the current account and writes it back to the same camera,
 * handing the outcome to AlarmStateCallback. On failure it shows an error toast on the UI thread
 * through IotFailRunnable.
 */
package com.pelrelio.activity.main.device;

import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmCombineAlarmInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.OnXmListener;

public class AlarmSwitchCallback implements OnXmListener<XmAlarmInfo> {
    public final PirCheckCallback pirCheck;
    public final int cameraId;

    public AlarmSwitchCallback(PirCheckCallback pirCheckCallback, int i) {
        this.pirCheck = pirCheckCallback;
        this.cameraId = i;
    }


    @Override
    public void onSuc(XmAlarmInfo xmAlarmInfo) {
        XmCombineAlarmInfo xmCombineAlarmInfo = new XmCombineAlarmInfo(xmAlarmInfo);
        int i = XmSysManager.getInstance().xmGetCurAccount().getmUserId();
        // The combined alarm level is taken from the freshly built record itself, so the camera id
        // and the current account's user id are the values filled in here.
        xmCombineAlarmInfo.initCombine(this.cameraId, i, xmCombineAlarmInfo.getCombineAlarmLevel(), false, false);
        FragmentDeviceListV3.getXmSystem18(this.pirCheck.callback.fragment).xmGetInfoManager(this.cameraId).xmSetCombineAlarmState(xmCombineAlarmInfo, new AlarmStateCallback(this));
    }

      @Override
      public void onErr(XmErrInfo err) {
        FragmentDeviceListV3.getHostActivity29(this.pirCheck.callback.fragment).runOnUiThread(new IotFailRunnable(this));
    }
}

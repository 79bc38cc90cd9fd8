/*
 * Receives the cloud order check that TfCardCheckListener starts after a failed TF card query. On
 * success it stores the Boolean on the device item at the listener's index and posts a
 * NotifyAdapterRunnable to the activity's UI thread so the list redraws.
 */
package com.pelrelio.activity.main;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

public class FragmentAlarmV3$RefreshTfCardTask$TfCardCheckListener$SetCameraFlagListener implements
        OnXmListener<Boolean> {

    public final FragmentAlarmV3$RefreshTfCardTask$TfCardCheckListener
            tfCardListener;

    public FragmentAlarmV3$RefreshTfCardTask$TfCardCheckListener$SetCameraFlagListener(
            FragmentAlarmV3$RefreshTfCardTask$TfCardCheckListener tfCardListener) {
        this.tfCardListener = tfCardListener;
    }

    @Override
    public void onSuc(Boolean bool) {
        this.tfCardListener.task.fragment.alarmDataItems.deviceItems.get(this.tfCardListener.index)
                .setHasCloudOrder(bool);
        FragmentAlarmV3.getActivity(this.tfCardListener.task.fragment).runOnUiThread(
                new FragmentAlarmV3$RefreshTfCardTask$TfCardCheckListener$SetCameraFlagListener$NotifyAdapterRunnable(this));
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
    }
}

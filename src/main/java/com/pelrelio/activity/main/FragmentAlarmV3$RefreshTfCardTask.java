/*
 * Starts a TF card query for every device item in the fragment's alarm list. Each query gets a
 * TfCardCheckListener holding the item's camera id and index. The results arrive asynchronously
 * and are written back by that index.
 */
package com.pelrelio.activity.main;

import com.nordaren.core.sys.XmSysManager;

public class FragmentAlarmV3$RefreshTfCardTask implements Runnable {

    public final FragmentAlarmV3 fragment;

    public FragmentAlarmV3$RefreshTfCardTask(FragmentAlarmV3 fragmentAlarmV3) {
        fragment = fragmentAlarmV3;
    }

    @Override
    public void run() {
        for (int i = 0; i < this.fragment.alarmDataItems.deviceItems.size(); i++) {
            int cameraId = this.fragment.alarmDataItems.deviceItems.get(i).device.getDevInfo()
                    .getmCameraId();
            XmSysManager.getInstance().xmGetInfoManager(cameraId)
                    .xmGetTFCard(new FragmentAlarmV3$RefreshTfCardTask$TfCardCheckListener(this, cameraId, i));
        }
    }
}

/*
 * Scans the fragment's device list to decide whether to raise the cloud-storage prompt. Devices
 * are checked in order and offline ones are skipped. For each online device the cloud storage
 * status is read for its camera id. A device whose status code is 105, while the never-remind flag
 * is unset, leads to a ShowPwDialogRunnable posted to the activity's UI thread, and the scan then
 * stops.
 */
package com.pelrelio.activity.main;

import ads.AlarmPrefs;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.CloudStorageUtils;
import com.nordaren.core.model.XmDevice;

public class FragmentAlarmV3$CheckDevicesRunnable implements Runnable {

    public final FragmentAlarmV3 fragment;

    public FragmentAlarmV3$CheckDevicesRunnable(FragmentAlarmV3 fragmentAlarmV3) {
        fragment = fragmentAlarmV3;
    }

    @Override
    public void run() {
        int i = 0;
        // The size is re-read on every pass. The index advances only in the two skip branches and
        // every other branch returns, so the loop never revisits an index.
        while (i < FragmentAlarmV3.getDevices(this.fragment).size()) {
            MdXmDevice mdXmDevice = FragmentAlarmV3.getDevices(this.fragment).get(i);
            mdXmDevice.isOnline();
            if (!mdXmDevice.isOnline()) {
                i++;
            } else {
                XmDevice devInfo = mdXmDevice.getDevInfo();
                int cameraId = devInfo.getmCameraId();
                int storageStatusCode = CloudStorageUtils.getStorageStatusCode(cameraId);
                devInfo.getmUuid();
                AlarmPrefs.isNeverRemindBuyCloud(FragmentAlarmV3.getAlarmContext(this.fragment));
                devInfo.getmUuid();
                AlarmPrefs.isNeverRemindBuyCloud(FragmentAlarmV3.getRecordContext(this.fragment));
                // the purchase prompt is shown for the first matching device only
                if (storageStatusCode != 105 || AlarmPrefs.isNeverRemindBuyCloud(FragmentAlarmV3.getDeviceContext(this.fragment))) {
                    i++;
                } else if (FragmentAlarmV3.getActivityOrNull(this.fragment) == null || FragmentAlarmV3.getActivityNonNull(this.fragment).isFinishing()) {
                    return;
                } else {
                    // The dialog work goes through runOnUiThread and carries the device info for
                    // the text and the camera id for the confirm button.
                    FragmentAlarmV3.getOwnerActivity(this.fragment).runOnUiThread(new FragmentAlarmV3$CheckDevicesRunnable$ShowPwDialogRunnable(this, devInfo, cameraId));
                    return;
                }
            }
        }
    }
}

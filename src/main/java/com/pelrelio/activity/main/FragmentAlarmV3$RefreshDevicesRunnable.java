/*
 * Refreshes alarms for every device in the fragment's list. For each device it copies the current
 * online flag into the matching alarm item and posts an UpdateItemRunnable to mark that item as
 * refreshing. It then starts a CloudAlarmManager alarm fetch for the current account and the
 * fragment's calendar, and the results go to a per-camera AlarmResultCallback.
 */
package com.pelrelio.activity.main;

import com.pelrelio.model.MdXmDevice;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.sys.XmSysManager;
import app.alarm.CloudAlarmManager;

import java.util.Calendar;

public class FragmentAlarmV3$RefreshDevicesRunnable implements Runnable {

        /**
         * When true, each device group is collapsed and its alarms reset before reloading.
         */
        public final boolean collapse;
    public final FragmentAlarmV3 fragment;

    public FragmentAlarmV3$RefreshDevicesRunnable(FragmentAlarmV3 fragmentAlarmV3, boolean z) {
        fragment = fragmentAlarmV3;
        collapse = z;
    }

    @Override
    public void run() {
        for (MdXmDevice mdXmDevice : FragmentAlarmV3.getDevices(this.fragment)) {
            int cameraId = mdXmDevice.getDevInfo().getmCameraId();
            // Every listed device needs a matching alarm item, since the lookup result is
            // dereferenced with no null check.
            this.fragment.alarmDataItems.getByCameraId(cameraId).getDevice().setOnline(mdXmDevice.isOnline());
            // The callback receives a clone, so later changes to the fragment's calendar do not
            // change the date stored in this callback.
            FragmentAlarmV3.AlarmResultCallback alarmResultCallback = fragment.new AlarmResultCallback(cameraId, (Calendar) FragmentAlarmV3.getCalendar(this.fragment).clone());
            FragmentAlarmV3.getUiActivity(this.fragment).runOnUiThread(new FragmentAlarmV3$RefreshDevicesRunnable$UpdateItemRunnable(this, cameraId));
            XmAccount xmGetCurAccount = XmSysManager.getInstance().xmGetCurAccount();
            new CloudAlarmManager(FragmentAlarmV3.getQueryContext(this.fragment), xmGetCurAccount.getmUserId(), xmGetCurAccount.getmUsername(), mdXmDevice, FragmentAlarmV3.getCalendar(this.fragment), alarmResultCallback).startGetAlarm();
        }
    }
}

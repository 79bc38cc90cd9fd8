/*
 * UI-thread step posted by RefreshDevicesRunnable for one camera. It marks that device's alarm
 * group as refreshing and redraws the adapter. When the refresh asked for collapse, it first
 * collapses the group and clears the group's alarms.
 */
package com.pelrelio.activity.main;

public class FragmentAlarmV3$RefreshDevicesRunnable$UpdateItemRunnable implements Runnable{

    public final FragmentAlarmV3$RefreshDevicesRunnable task;
    public final int cameraId;

    public FragmentAlarmV3$RefreshDevicesRunnable$UpdateItemRunnable(FragmentAlarmV3$RefreshDevicesRunnable refreshDevicesRunnable, int i) {
        this.task = refreshDevicesRunnable;
        this.cameraId = i;
    }

    @Override
    public void run() {
        FragmentAlarmV3.DeviceAlarmItem deviceAlarmItem = null;
        try {
            // A lookup failure is printed and treated as no item, so the update is skipped.
            deviceAlarmItem = task.fragment.alarmDataItems.getByCameraId(cameraId);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (deviceAlarmItem != null) {
            // collapse the device group and reset its content before reloading
            if (this.task.collapse) {
                // The item's adapter position identifies which group row to collapse.
                this.task.fragment.alarmAdapter.collapse(FragmentAlarmV3.ExpandableItemAdapter.getItemPosition(this.task.fragment.alarmAdapter, deviceAlarmItem), false, false);
                deviceAlarmItem.resetAlarms();
                deviceAlarmItem.setStatus(3);
            }
            // The refreshing mark is set in both modes; notifyDataSetChanged then redraws the
            // whole list.
            deviceAlarmItem.setRefreshing(true);
            this.task.fragment.alarmAdapter.notifyDataSetChanged();
        }
    }
}

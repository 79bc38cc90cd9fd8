/*
 * Runs on the UI thread after a device delete succeeds: it removes the row at the stored position,
 * notifies the fragment, and drops the device from the status helper when that helper is a
 * DeviceMonitor.
 */
package com.pelrelio.activity.main.device;

import devicemonitor.DeviceMonitor;

import debuglog.DebugLogger;

public class DeleteDeviceUiTask implements Runnable {
    public final DeleteDeviceListener listener;

    public DeleteDeviceUiTask(DeleteDeviceListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        DebugLogger.debug("serverCode deleteDeviceUI: 1");
        FragmentDeviceListV3.removeDeviceItem(listener.fragment, listener.position);
        FragmentDeviceListV3.onDeviceDeleted(listener.fragment, listener.position);
        // The instanceof test is false for null, so a missing status helper skips the call instead
        // of failing.
        if (FragmentDeviceListV3.getDeviceStatusHelper(listener.fragment) instanceof DeviceMonitor) {
            ((DeviceMonitor)FragmentDeviceListV3.getDeviceStatusHelper(listener.fragment)).removeDevice(listener.position);
        }
    }
}

/*
 * Finds a device by its identifier among those held by the device manager registered in the
 * monitor registry. It returns the first match in list order, or null when the manager is absent,
 * its list is null, or no entry matches.
 */
package com.pelrelio.myutil;

import com.pelrelio.model.MdXmDevice;

import java.util.List;

import devicemonitor.DeviceManager2;
import devicemonitor.MonitorRegistry;

public class DeviceUtils {
    public static MdXmDevice findDeviceByUuid(String uuid) {
        DeviceManager2 deviceManager = (DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR");
        if (deviceManager == null) {
            return null;
        }
        List<MdXmDevice> deviceList = deviceManager.getDevices();
        if (deviceList != null) {
            // Holds the list's own lock for the whole index-based scan.
            synchronized (deviceList) {
                for (int i = 0; i < deviceList.size(); i++) {
                    MdXmDevice device = deviceList.get(i);
                    // The device's identifier is the receiver, so a null uuid argument matches
                    // nothing, but each device must have info with a non-null identifier.
                    if (device.getDevInfo().getmUuid().equals(uuid)) {
                        return device;
                    }
                }
            }
        }
        return null;
    }

}

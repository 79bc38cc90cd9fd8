/*
 * Adds add, rename, remove and stop-LAN-search operations on top of the DeviceManager2 contract.
 */
package devicemonitor;

import com.nordaren.core.model.XmDevice;

public interface EditableDeviceManager extends DeviceManager2 {
    void addDevice(XmDevice device);

    default void addLocalDevice(XmDevice device) {
        addDevice(device);
    }

    void stopLanSearch();

    void renameDevice(int cameraId, String name);

    void removeDevice(int cameraId);
}

/*
 * Contract for a device monitor: it binds device callbacks and settings, reacts to reconnect,
 * reset, TF card format and LAN search events, and serves a list of MdXmDevice entries that can be
 * looked up by camera id or uuid. Several default methods only forward to an abstract one, so an
 * implementation supplies each behaviour once. Observers register through addObserver and
 * deleteObserver and are told when the device list changes.
 */
package devicemonitor;

import com.pelrelio.model.MdXmDevice;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sysInterface.OnXmListener;

import listener.ActionListener;

import java.util.List;
import java.util.Observer;

public interface DeviceManager2 {
    void bindDeviceCallback(int cameraId, boolean setManual, ActionListener listener);

    void bindDeviceSetting(int cameraId, ActionListener listener, boolean login, boolean initSdk);

    /**
     * Passes its arguments unchanged to bindDeviceSetting, so an implementation that leaves that
     * method empty makes this a no-op too.
     */
    default void toggleAlarm(int cameraId, ActionListener listener, boolean login, boolean initSdk) {
        bindDeviceSetting(cameraId, listener, login, initSdk);
    }

    default void refreshStatus(int cameraId, boolean setManual, ActionListener listener) {
        bindDeviceCallback(cameraId, setManual, listener);
    }

    void fetchDevices(OnXmListener<List<XmDevice>> listener);

    void markAllOffline();

    void onDeviceReconnect(int cameraId);

    void onRefreshRequested();

    void onTfCardFormatted(int cameraId, long time);

    void updateLastQueryTime(int cameraId, long time);

    void onCameraReset(int cameraId);

    void onLanSearchStarted();

    MdXmDevice getDeviceByUuid(String uuid);

    List<MdXmDevice> getDevices();

    List<MdXmDevice> getRemoteDevices();


    void refreshDevices();

    void addObserver(Observer observer);
    void refresh();

    List<MdXmDevice> getDeviceList();

    MdXmDevice getDeviceByCameraId(int cameraId);

    /**
     * getDeviceById and findDevice both resolve through getDeviceByCameraId, so they return the
     * same entry, or null when none matches.
     */
    default MdXmDevice getDeviceById(int cameraId) {
        return getDeviceByCameraId(cameraId);
    }

    default MdXmDevice findDevice(int cameraId) {
        return getDeviceByCameraId(cameraId);
    }

    default List<MdXmDevice> getMonitorDevs() {
        return getDeviceList();
    }

    /** A refresh that the pull gesture asks for without forcing a full one. */
    default void softRefresh() {
        onRefreshRequested();
    }
    void deleteObserver(Observer observer);
}

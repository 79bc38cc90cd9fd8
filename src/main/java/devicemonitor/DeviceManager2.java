package devicemonitor;

import com.pelrelio.model.MdXmDevice;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sysInterface.OnXmListener;

import listeners.ActionListener;

import java.util.List;
import java.util.Observer;

/**
 * Device list operations shared by the device monitors; several implementations may leave hooks
 * empty.
 */
public interface DeviceManager2 {
    void bindDeviceCallback(int cameraId, boolean setManual, ActionListener listener);

    void bindDeviceSetting(int cameraId, ActionListener listener, boolean login, boolean initSdk);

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

    /**
     * Observers are told when the device list or a device's state changes.
     */
    void addObserver(Observer observer);
    void refresh();

    List<MdXmDevice> getDeviceList();

    MdXmDevice getDeviceByCameraId(int cameraId);
    void deleteObserver(Observer observer);
}

/*
 * Describes one IoT device tied to a camera, with its type, firmware version, name and MAC, and
 * round-trips it through a Bundle. The Bundle constructor delegates to fromBundle, so reading and
 * writing share one key set. A new field stays consistent only if it is added to both fromBundle
 * and toBundle.
 */
package app.camera.params;

import android.os.Bundle;

import com.pelrelio.activity.interaction.BundleProvider;

public class IotDeviceParams implements BundleProvider {
    public int cameraId;
    public int iotType;
    public String firmwareVersion ;
    public String deviceName ;
    public String mac;

    public IotDeviceParams(int cameraId, int iotType, String firmwareVersion, String deviceName, String mac) {
        this.cameraId = cameraId;
        this.iotType = iotType;
        this.firmwareVersion = firmwareVersion;
        this.deviceName = deviceName;
        this.mac = mac;
    }

    public IotDeviceParams(Bundle bundle) {
        fromBundle(bundle);
    }

    public void fromBundle(Bundle bundle) {
        // Absent keys give 0 for the two ints and null for the three strings; the bundle must be
        // non-null.
        cameraId = bundle.getInt("cameraId");
        iotType = bundle.getInt("iotType");
        firmwareVersion = bundle.getString("firmwareVersion");
        deviceName = bundle.getString("deviceName");
        mac = bundle.getString("mac");
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("cameraId", cameraId);
        bundle.putInt("iotType", iotType);
        bundle.putString("firmwareVersion", firmwareVersion);
        bundle.putString("deviceName", deviceName);
        bundle.putString("mac", mac);
        return bundle;
    }
}

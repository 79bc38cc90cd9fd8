/*
 * Wraps a device name in a Bundle under the key "deviceName", the same key DeviceNameState reads
 * back.
 */
package app.state;

import android.os.Bundle;

import com.pelrelio.activity.interaction.BundleProvider;

public class DeviceNameSaver implements BundleProvider {
    public String deviceName; // 设备名称
    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("deviceName", deviceName);
        return bundle;
    }
}

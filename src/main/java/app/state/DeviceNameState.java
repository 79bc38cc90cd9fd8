/*
 * Keeps a device name across state saving: toBundle writes it under "deviceName" and
 * restoreFromBundle reads that key back.
 */
package app.state;

import android.os.Bundle;

import com.pelrelio.activity.interaction.BundleProvider;

/**
 * 设备命名状态
 */
public class DeviceNameState implements BundleProvider{
    public String deviceName; // 设备名称

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("deviceName", deviceName);
        return bundle;
    }

    public void restoreFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // A Bundle without this key sets the field to null, while a null Bundle leaves it
        // unchanged.
        deviceName = savedInstanceState.getString("deviceName");
    }
}

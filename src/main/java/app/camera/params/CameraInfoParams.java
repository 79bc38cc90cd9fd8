/*
 * Packs a camera id, display name and MAC string into a Bundle and reads them back under identical
 * keys.
 */
package app.camera.params;

import android.os.Bundle;

import com.pelrelio.activity.interaction.BundleProvider;

public class CameraInfoParams implements BundleProvider {
    public int cameraId;
    public String cameraName;
    public String mac;

    /**
     * Missing keys leave cameraId at 0 and both strings null, following Bundle's getter defaults.
     */
    public void fromBundle(Bundle bundle) {
        cameraId = bundle.getInt("cameraId");
        cameraName = bundle.getString("cameraName");
        mac = bundle.getString("mac");
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("cameraId", cameraId);
        bundle.putString("cameraName", cameraName);
        bundle.putString("mac", mac);
        return bundle;
    }
}

/*
 * Builds the outgoing Bundle for camera setup from ids and types fixed at construction; it only
 * writes, with no reading method here.
 */
package app.camera.params;

import android.os.Bundle;

import com.pelrelio.activity.interaction.BundleProvider;

public class CameraSetupParams implements BundleProvider {
    public int cameraId;
    public int deviceType;
    public int configType;
    /**
     * Defaults to true, so callers must clear it before toBundle to send false.
     */
    public boolean needShowNextButton = true;

    public CameraSetupParams(int cameraId, int deviceType, int configType) {
        this.cameraId = cameraId;
        this.deviceType = deviceType;
        this.configType = configType;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("cameraId", cameraId);
        bundle.putInt("deviceType", deviceType);
        bundle.putInt("configType", configType);
        // The key is all lowercase, unlike the field, so the receiving side must read exactly
        // "needshownextbutton".
        bundle.putBoolean("needshownextbutton", needShowNextButton);
        return bundle;
    }
}

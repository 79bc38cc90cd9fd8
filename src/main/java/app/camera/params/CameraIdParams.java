/*
 * Wraps a single camera id for a Bundle, built either from the value or directly from a received
 * Bundle.
 */
package app.camera.params;

import android.os.Bundle;

import com.pelrelio.activity.interaction.BundleProvider;

public class CameraIdParams implements BundleProvider {
    public int cameraId;

    public CameraIdParams(int cameraId) {
        this.cameraId = cameraId;
    }

    /**
     * Delegates to fromBundle, so this constructor and toBundle share the one "cameraId" key.
     */
    public CameraIdParams(Bundle bundle) {
        fromBundle(bundle);
    }

    public void fromBundle(Bundle bundle) {
        // A bundle without the key yields 0.
        cameraId = bundle.getInt("cameraId");
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("cameraId", cameraId);
        return bundle;
    }
}

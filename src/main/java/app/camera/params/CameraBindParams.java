/*
 * Carries a camera id and a bind type between screens inside a Bundle; fromBundle reads back the
 * same two keys that toBundle writes.
 */
package app.camera.params;

import android.os.Bundle;

import com.pelrelio.activity.interaction.BundleProvider;

public class CameraBindParams implements BundleProvider {
    public int cameraId;
    public int bindType;//绑定方式

    public void fromBundle(Bundle bundle) {
        // An absent key reads as 0, which is Bundle.getInt's default, and the bundle itself must
        // be non-null.
        cameraId = bundle.getInt("cameraId");
        bindType = bundle.getInt("bindType");
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("cameraId", cameraId);
        bundle.putInt("bindType", bindType);
        return bundle;
    }
}

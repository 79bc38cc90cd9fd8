/*
 * Pairs a camera id with an IoT device type for transfer in a Bundle, constructible from the two
 * values or from a received Bundle.
 */
package app.camera.params;

import android.os.Bundle;

import com.pelrelio.activity.interaction.BundleProvider;

public class IotTypeParams implements BundleProvider {
    public int cameraId;
    public int iotType;

    public IotTypeParams(int cameraId, int iotType) {
        this.cameraId = cameraId;
        this.iotType = iotType;
    }

    public IotTypeParams(Bundle bundle) {
        fromBundle(bundle);
    }

    public void fromBundle(Bundle bundle) {
        // Either key missing reads as 0, so a zero type cannot be told apart from an absent one.
        cameraId = bundle.getInt("cameraId");
        iotType = bundle.getInt("iotType");
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("cameraId", cameraId);
        bundle.putInt("iotType", iotType);
        return bundle;
    }
}

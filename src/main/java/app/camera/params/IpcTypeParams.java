/*
 * Wraps one camera type code for a Bundle, stored under "ipc_type" rather than under the field's
 * name.
 */
package app.camera.params;

import android.os.Bundle;

import com.pelrelio.activity.interaction.BundleProvider;

public class IpcTypeParams implements BundleProvider {
    public int ipcType;

    public IpcTypeParams(int ipcType) {
        this.ipcType = ipcType;
    }

    public IpcTypeParams(Bundle bundle) {
        fromBundle(bundle);
    }

    public void fromBundle(Bundle bundle) {
        // A missing key gives 0.
        ipcType = bundle.getInt("ipc_type");
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("ipc_type", ipcType);
        return bundle;
    }
}

/*
 * Holds one flag, isFromPush, and moves it through a Bundle, tolerating a null bundle on the
 * reading side.
 */
package app.camera.params;

import android.os.Bundle;

import com.pelrelio.activity.interaction.BundleProvider;

public class PushParams implements BundleProvider {
    public boolean isFromPush;

    public PushParams(boolean isFromPush) {
        this.isFromPush = isFromPush;
    }

    public PushParams(Bundle bundle) {
        // Set first, so the field is false when fromBundle returns early on a null bundle.
        isFromPush = false;
        fromBundle(bundle);
    }

    public void fromBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // A bundle lacking the key also yields false.
        isFromPush = bundle.getBoolean("isFromPush", false);
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromPush", isFromPush);
        return bundle;
    }
}

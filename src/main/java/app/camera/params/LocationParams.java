/*
 * Carries one flag saying whether a location is needed, written to and read from a Bundle under
 * the same key.
 */
package app.camera.params;

import android.os.Bundle;

import com.pelrelio.activity.interaction.BundleProvider;

public class LocationParams implements BundleProvider {

    public boolean isNeedLocation ;

    public LocationParams(boolean isNeedLocation) {
        this.isNeedLocation = isNeedLocation;
    }

    public LocationParams(Bundle bundle) {
        isNeedLocation = false;
        fromBundle(bundle);
    }

    public void fromBundle(Bundle bundle) {
        // An absent key reads as false, the same value the Bundle constructor sets first.
        isNeedLocation = bundle.getBoolean("isNeedLocation");
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isNeedLocation", isNeedLocation);
        return bundle;
    }

}

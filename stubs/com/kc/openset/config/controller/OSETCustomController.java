// Stand-in for the OSET ad SDK's custom controller: the privacy controller that the app overrides; defaults allow nothing.
package com.kc.openset.config.controller;

import android.location.Location;
import java.util.List;

public class OSETCustomController {
    public boolean canReadLocation() {
        return false;
    }

    public Location getLocation() {
        return null;
    }

    public boolean canUseOaid() {
        return false;
    }

    public boolean canUseSensor() {
        return false;
    }

    public boolean canUsePhoneState() {
        return false;
    }

    public String getImei() {
        return null;
    }

    public boolean canUseMacAddress() {
        return false;
    }

    public String getMacAddress() {
        return null;
    }

    public boolean canUseStoragePermission() {
        return false;
    }

    public String getAndroidId() {
        return null;
    }

    public boolean canUseNetworkState() {
        return false;
    }

    public boolean canReadInstalledPackages() {
        return false;
    }

    public List<String> getInstalledPackages() {
        return null;
    }
}

// Stand-in for the Octopus ad SDK's controller: the privacy controller that the app overrides; defaults allow nothing.
package com.octopus.ad;

public class OctopusAdSdkController {
    public boolean isCanUseOaid() {
        return false;
    }

    public boolean isCanUsePhoneState() {
        return false;
    }

    public String getImei() {
        return null;
    }
}

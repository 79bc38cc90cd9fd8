// Stand-in for the Kuaishou ad SDK's custom controller: the privacy controller that the app overrides; defaults allow nothing.
package com.kwad.sdk.api;

public class KsCustomController {
    public boolean canReadLocation() {
        return false;
    }

    public boolean canUsePhoneState() {
        return false;
    }

    public boolean canUseMacAddress() {
        return false;
    }

    public boolean canReadInstalledPackages() {
        return false;
    }
}

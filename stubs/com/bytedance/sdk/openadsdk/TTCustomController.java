// Stand-in for the Pangle ad SDK's custom controller: the privacy controller that the app overrides; defaults allow nothing.
package com.bytedance.sdk.openadsdk;

public class TTCustomController {
    public boolean alist() {
        return false;
    }

    public boolean isCanUseLocation() {
        return false;
    }

    public boolean isCanUsePhoneState() {
        return false;
    }

    public boolean isCanUseWifiState() {
        return false;
    }
}

// Stand-in for the Beizi ad SDK's custom controller: the privacy controller that the app overrides; defaults allow nothing.
package com.beizi.fusion;

public class BeiZiCustomController {
    public boolean isCanUseLocation() {
        return false;
    }

    public boolean forbidSensor() {
        return false;
    }

    public boolean isCanUsePhoneState() {
        return false;
    }

    public boolean isCanUseOaid() {
        return false;
    }

    public boolean isCanUseWifiState() {
        return false;
    }

    public boolean isCanUseGaid() {
        return false;
    }

    public boolean isCanUseAndroidId() {
        return false;
    }

    public boolean isCanUseAppList() {
        return false;
    }
}

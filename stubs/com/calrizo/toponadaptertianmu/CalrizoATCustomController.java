// Stand-in for the Tianmu TopOn adapter's custom controller: the privacy controller that the app overrides; defaults allow nothing.
package com.calrizo.toponadaptertianmu;

public class CalrizoATCustomController {
    public boolean isDebug() {
        return false;
    }

    public boolean isAgreePrivacyStrategy() {
        return false;
    }

    public boolean isCanUseLocation() {
        return false;
    }

    public boolean isCanUsePhoneState() {
        return false;
    }

    public String getImei() {
        return null;
    }

    public boolean isCanUseWifiState() {
        return false;
    }

    public String getMac() {
        return null;
    }

    public String getOaid() {
        return null;
    }

    public String geAndroidId() {
        return null;
    }
}

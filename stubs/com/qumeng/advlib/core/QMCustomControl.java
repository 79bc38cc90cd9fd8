// Stand-in for the Qumeng ad SDK's custom control: the privacy controller that the app overrides; defaults allow nothing.
package com.qumeng.advlib.core;

public class QMCustomControl {
    public boolean isCanUsePhoneState() {
        return false;
    }

    public boolean isCanUseAppList() {
        return false;
    }

    public boolean isCanUseAndroidId() {
        return false;
    }
}

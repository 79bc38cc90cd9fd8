// Stand-in for the Baidu TopOn adapter's custom controller: the privacy controller that the app overrides; defaults allow nothing.
package com.anythink.network.baidu;

public class BaiduATCustomController {
    public boolean getPermissionDeviceInfo() {
        return false;
    }

    public boolean getPermissionLocation() {
        return false;
    }

    public boolean getPermissionReadDeviceID() {
        return false;
    }

    public boolean getPermissionAppList() {
        return false;
    }

    public boolean getPermissionOAID() {
        return false;
    }

    public boolean getPermissionAppUpdate() {
        return false;
    }

    public boolean getPermissionStorage() {
        return false;
    }

    public boolean getPermissionRunningApp() {
        return false;
    }
}

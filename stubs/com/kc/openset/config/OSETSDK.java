// Stand-in for the OSET ad SDK's entry point: no network runs, so it only reports its version.
package com.kc.openset.config;

import com.kc.openset.config.controller.OSETCustomController;

public class OSETSDK {
    private static final OSETSDK INSTANCE = new OSETSDK();

    public static OSETSDK getInstance() {
        return INSTANCE;
    }

    public String getVersionName() {
        return "stand-in";
    }

    public int getVersionCode() {
        return 0;
    }

    public void setCustomController(OSETCustomController controller) {
    }
}

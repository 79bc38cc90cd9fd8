// Stand-in for the Octopus TopOn adapter's init manager: keeps nothing, as no ad network runs here.
package com.anythink.network.octopus;

public class ZyATInitManager {
    private static final ZyATInitManager INSTANCE = new ZyATInitManager();

    public static ZyATInitManager getInstance() {
        return INSTANCE;
    }

    public void setOctopusAdSdkController(com.octopus.ad.OctopusAdSdkController value) {
    }
}

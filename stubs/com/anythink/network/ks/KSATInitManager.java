// Stand-in for the Kuaishou TopOn adapter's init manager: keeps nothing, as no ad network runs here.
package com.anythink.network.ks;

public class KSATInitManager {
    private static final KSATInitManager INSTANCE = new KSATInitManager();

    public static KSATInitManager getInstance() {
        return INSTANCE;
    }

    public void setKSATCustomController(KSATCustomController value) {
    }
}

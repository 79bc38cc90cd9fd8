// Stand-in for the Beizi TopOn adapter's init manager: keeps nothing, as no ad network runs here.
package com.anythink.network.beizi;

public class BzATInitManager {
    private static final BzATInitManager INSTANCE = new BzATInitManager();

    public static BzATInitManager getInstance() {
        return INSTANCE;
    }

    public void setBeiZiCustomController(com.beizi.fusion.BeiZiCustomController value) {
    }
}

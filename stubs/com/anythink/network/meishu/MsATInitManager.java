// Stand-in for the Meishu TopOn adapter's init manager: keeps nothing, as no ad network runs here.
package com.anythink.network.meishu;

public class MsATInitManager {
    private static final MsATInitManager INSTANCE = new MsATInitManager();

    public static MsATInitManager getInstance() {
        return INSTANCE;
    }

    public void setCustomController(com.meishu.sdk.core.MSAdConfig.CustomController value) {
    }
}

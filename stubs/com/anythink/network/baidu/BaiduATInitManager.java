// Stand-in for the Baidu TopOn adapter's init manager: keeps nothing, as no ad network runs here.
package com.anythink.network.baidu;

public class BaiduATInitManager {
    private static final BaiduATInitManager INSTANCE = new BaiduATInitManager();

    public static BaiduATInitManager getInstance() {
        return INSTANCE;
    }

    public void setBDAdConfigBuilder(com.baidu.mobads.sdk.api.BDAdConfig.Builder value) {
    }

    public void setBaiduATCustomController(BaiduATCustomController value) {
    }
}

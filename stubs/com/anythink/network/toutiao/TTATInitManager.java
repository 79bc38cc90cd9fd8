// Stand-in for the Pangle TopOn adapter's init manager: keeps nothing, as no ad network runs here.
package com.anythink.network.toutiao;

public class TTATInitManager {
    private static final TTATInitManager INSTANCE = new TTATInitManager();

    public static TTATInitManager getInstance() {
        return INSTANCE;
    }

    public void setTtCustomController(com.bytedance.sdk.openadsdk.TTCustomController value) {
    }
}

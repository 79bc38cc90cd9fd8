// Stand-in for the Tencent XG push registration result.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
    private final int pushChannel;
    private final String token;
    private final String otherPushToken;

    public XGPushRegisterResult(int pushChannel, String token, String otherPushToken) {
        this.pushChannel = pushChannel;
        this.token = token;
        this.otherPushToken = otherPushToken;
    }

    public int getPushChannel() {
        return pushChannel;
    }

    public String getToken() {
        return token;
    }

    public String getOtherPushToken() {
        return otherPushToken;
    }
}

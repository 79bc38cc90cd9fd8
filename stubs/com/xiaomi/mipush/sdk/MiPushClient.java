// Stand-in for the Xiaomi push client: no Xiaomi push service here, so registering delivers no id.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
    }
}

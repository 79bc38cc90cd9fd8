// Stand-in for the TopOn (anythink) mediation SDK: init succeeds with nothing to fetch; every ad load answers no fill.
package com.anythink.core.api;

import android.content.Context;

public class ATSDK {
    public static void deniedUploadDeviceInfo(String... keys) {
    }

    public static void setNetworkLogDebug(boolean debug) {
    }

    public static void init(Context context, String appId, String appKey, Object config, ATSDKInitListener listener) {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public static void start() {
    }
}

package com.nordaren.utils;

import android.content.Context;

/**
 * AppInfoUtil's calls, plus the app's version and its preferences-name suffix.
 */
public class AppInfoUtils extends AppInfoUtil {
    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    /** Suffix of the SDK's preferences file: this phone's id. */
    public static String getSpNameSuffix(Context context) {
        // The same phone and install give the same suffix; "" when no id can be read.
        return DeviceIdUtils.getDeviceId(context);
    }
}

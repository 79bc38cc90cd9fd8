package com.nordaren.utils;

import android.content.Context;

/**
 * The SDK's settings from the manifest meta-data.
 */
public class SdkConfig {
    public static String getConfigString(Context context, String key) {
        // null when the key is missing or the meta-data can't be read.
        return ConfigUtils.getConfigValue(context, key);
    }
}

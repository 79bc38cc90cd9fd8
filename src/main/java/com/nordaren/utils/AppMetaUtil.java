package com.nordaren.utils;

import android.content.Context;

/**
 * Reads a value from the manifest's application meta-data.
 */
public class AppMetaUtil {
    public static String readMeta(Context context, String key) {
        // null when the key is absent or the meta-data can't be read.
        return ConfigUtils.getConfigValue(context, key);
    }
}

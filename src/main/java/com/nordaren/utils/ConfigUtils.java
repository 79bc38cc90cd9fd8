package com.nordaren.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the app's settings from the manifest's application meta-data.
 */
public class ConfigUtils {
    /** The value under key as text, or null when the manifest has none. */
    public static String getConfigValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Non-text values come back via String.valueOf, e.g. the integer 5 as "5".
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            // Any lookup failure is treated like a missing key.
            return null;
        }
    }
}

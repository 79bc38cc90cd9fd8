/*
 * Stores one cloud order string per user and device in a private shared preferences file, keyed by
 * both ids. init must run first: until prefs is set, saves are dropped, reads return null and
 * removal returns false.
 */
package com.nordaren.core.biz;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Locale;

public class CloudOrderCache {
    private static final String KEY_TEMPLATE = "key_user_%d_device_%d_cloud_order_info";
    public static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("__XM_SDK_CORE_SP", Context.MODE_PRIVATE);
    }

    public static void saveCloudOrderInfo(int userId, int deviceId, String str) {
        if (prefs == null) {
            return;
        }

        // Null or empty strings are ignored rather than stored, so they never overwrite an
        // existing entry.
        if (TextUtils.isEmpty(str)) {
            return;
        }

        // Locale.US keeps the digits ASCII: user 5 and device 7 give
        // key_user_5_device_7_cloud_order_info.
        String key = String.format(Locale.US, KEY_TEMPLATE, userId, deviceId);
        prefs.edit().putString(key, str).apply();
    }

    public static String getCloudOrderInfo(int userId, int deviceId) {
        if (prefs == null) {
            return null;
        }

        String key = String.format(Locale.US, KEY_TEMPLATE, userId, deviceId);
        return prefs.getString(key, null);
    }

    public static boolean removeCloudOrderInfo(int userId, int deviceId) {
        if (prefs == null) {
            return false;
        }

        String key = String.format(Locale.US, KEY_TEMPLATE, userId, deviceId);
        // The removal is applied asynchronously, and true only means prefs was initialised.
        prefs.edit().remove(key).apply();
        return true;
    }
}

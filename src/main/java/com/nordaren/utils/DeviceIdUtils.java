package com.nordaren.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * An id of this phone that stays the same for the app's install.
 */
public class DeviceIdUtils {
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID; a null id becomes "".
        return id == null ? "" : id;
    }
}

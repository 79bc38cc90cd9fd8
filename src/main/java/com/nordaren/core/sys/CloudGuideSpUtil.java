/*
 * Removes one stored bind-device timestamp from the "SHAREDPERENCES_NAME" preferences file,
 * finding the entry by a key built from the day of month and the hour.
 */
package com.nordaren.core.sys;

import android.content.Context;
import android.content.SharedPreferences;

import logging.Logger2;

public class CloudGuideSpUtil {

    public static void deleteBindDeviceTime(Context context, int dayOfMonth, int hour) {
        // For day 5 and hour 14, the key is "sp_key_bind_device_time_5_14".
        String str = "sp_key_bind_device_time_" + dayOfMonth + "_" + hour;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("SHAREDPERENCES_NAME", 0);
            Logger2.log("[showGuideDialog] XmCloudGuideSPUtil.deleteBindDeviceTime() key = " + str);
            preferences.edit().remove(str).apply();
        }
    }
}

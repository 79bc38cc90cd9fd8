package com.nordaren.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

/**
 * Small device and app helpers: thread check, app version, permission settings.
 */
public class AppHelper {

    public static boolean isUiThread() {
        // myLooper() is null on threads without a looper, so those report false too.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static String getVersionName(Context context) {
        return AppInfoUtil.getVersionName(context);
    }

    /** On Xiaomi's system the permission prompt is often suppressed, so the app's settings page is used. */
    public static boolean shouldOpenPermissionSettings() {
        // Compares the build's maker name, case ignored.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void openAppSettings(Activity activity) {
        // Opens this app's own details page, where permissions can be granted by hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}

package com.nordaren.utils;

import android.content.Context;

/**
 * The app's package name.
 */
public class PackageUtil {
    public static String getPackageName(Context context) {
        // Any context of this app gives the same name.
        return context.getPackageName();
    }
}

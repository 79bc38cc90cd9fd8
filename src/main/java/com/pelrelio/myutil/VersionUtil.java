package com.pelrelio.myutil;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

/**
 * Android version checks for permissions and storage.
 */
public class VersionUtil {

    /** Wi-Fi scans need location from Android 6 (M) on. */
    public static boolean isLocationRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // With no location service, location counts as off.
        if (lm == null) {
            return false;
        }
        // Either GPS or network location being on counts as enabled.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isAndroid13OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * Android 10 (Q) and above.
     */
    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}

package app.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

/**
 * Wi-Fi names can only be read with location on (Android 8.1 and later); older systems skip the check.
 */
public class GpsChecker {

    public static void check(Context context, GpsCheckListener listener) {
        listener.onCheckStart();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            listener.onGpsSkipped();
            return;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // isLocationEnabled exists from Android 9; before that either the GPS or network provider
        // counts as on. A missing LocationManager counts as off.
        if (lm != null && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? lm.isLocationEnabled()
                : lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            listener.onGpsEnabled();
        } else {
            listener.onGpsDisabled();
        }
    }
}

package location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

import task.TaskExecutor;

/**
 * Finds the country (ISO code, e.g. "US") of the device's last known location, by the system's
 * geocoder. The answer comes on the main thread.
 */
public class CountryLocator {
    public static final int ERR_NO_PERMISSION = 1;
    public static final int ERR_NO_LOCATION = 2;
    public static final int ERR_NO_GEOCODER = 3;

    public interface LocationCallback {
        void onFailed(int error);

        void onLocated(String code);
    }

    public static void locate(Context context, final LocationCallback callback) {
        // The application context is kept so the background task holds no activity. The passed
        // context is the fallback when there is none.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final Handler main = new Handler(Looper.getMainLooper());
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A one-element array lets find report its error code out of the lambda. It is
                // read only after find returns.
                final int[] error = {0};
                final String code = find(app, error);
                // Exactly one of onLocated or onFailed runs, always on the main thread.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code != null) {
                            callback.onLocated(code);
                        } else {
                            callback.onFailed(error[0]);
                        }
                    }
                });
            }
        });
    }

    private static String find(Context context, int[] error) {
        // Only coarse location is required.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            error[0] = ERR_NO_PERMISSION;
            return null;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Only enabled providers are asked. The newest fix by timestamp wins, whatever its
        // accuracy.
        for (String provider : lm.getProviders(true)) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        if (best == null) {
            error[0] = ERR_NO_LOCATION;
            return null;
        }
        if (!Geocoder.isPresent()) {
            error[0] = ERR_NO_GEOCODER;
            return null;
        }
        try {
            // getFromLocation can block on the network, which is why this runs off the main
            // thread. At most one address is asked for.
            List<Address> found = new Geocoder(context, Locale.ENGLISH).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
            if (found != null && !found.isEmpty() && found.get(0).getCountryCode() != null) {
                return found.get(0).getCountryCode();
            }
        } catch (Exception e) {
            // the geocoder's service failed
        }
        // ERR_NO_GEOCODER also covers an empty result, a missing country code and a geocoder
        // failure.
        error[0] = ERR_NO_GEOCODER;
        return null;
    }
}

package cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * The app's per-device cached values, kept in its shared preferences under keys that name the
 * device's uuid.
 */
public class DeviceCache {
    /** Removes every cached value whose key names the device's uuid. */
    public static void clearDevice(Context context, int cameraId, String uuid) {
        // Without this return, a null uuid would throw in contains and an empty one would match
        // every key and clear the whole store.
        if (uuid == null || uuid.isEmpty()) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Keys match by substring, so any key merely containing this uuid is removed too; removals
        // take effect at apply.
        for (String key : new ArrayList<>(sp.getAll().keySet())) {
            if (key.contains(uuid)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }
}

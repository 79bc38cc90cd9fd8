/*
 * Keeps one static map from a type string to a monitor. register refuses an empty type or one
 * already taken and returns false, so the first monitor stays until unregister releases it. get
 * casts to the caller's type unchecked, so a wrong type fails with ClassCastException where the
 * result is assigned.
 */
package devicemonitor;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class MonitorRegistry {
    public static HashMap<String, MonitorBase> monitors = new HashMap();
    // No-op observer.
    public static Observer observer = new Observer() {
        public void update(Observable o, Object arg) {
        }
    };

    public MonitorRegistry() {
    }

    public static boolean register(String type, MonitorBase monitor) {
        if (TextUtils.isEmpty(type)) {
            return false;
        } else if (monitors.get(type) != null) {
            return false;
        } else {
            monitors.put(type, monitor);
            return true;
        }
    }

    /**
     * Releases the monitor, removes all its observers and drops it from the map; it returns true
     * even when no monitor was registered under the type.
     */
    public static boolean unregister(String type) {
        if (monitors.get(type) != null) {
            ((MonitorBase)monitors.get(type)).release();
            ((MonitorBase)monitors.get(type)).deleteObservers();
            monitors.remove(type);
        }

        return true;
    }

    public static <T extends MonitorBase> T get(String type) {
        MonitorBase monitor = (MonitorBase)monitors.get(type);
        return monitor == null ? null : (T) monitor;
    }
}

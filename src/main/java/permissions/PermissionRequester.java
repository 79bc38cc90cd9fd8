package permissions;

import android.app.Activity;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import app.state2.StateListener;

import com.pelrelio.myutil.permission.PermissionUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Asks the system for runtime permissions from an activity or a fragment, and keeps the listeners
 * told when a request goes out.
 */
public class PermissionRequester {
    /**
     * Copy-on-write, so listeners may add or remove themselves while being notified.
     */
    public static final List<StateListener> listeners = new CopyOnWriteArrayList<>();

    public static void requestFromActivity(Activity activity, PermissionUtil.PermissionType type, int requestCode,
                                           String[] permissions, int messageResId, boolean firstTime) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
        // Listeners hear of the request as soon as it is handed to the system, before any answer,
        // and always with true.
        notifyRequested(requestCode);
    }

    public static void requestFromFragment(Fragment fragment, PermissionUtil.PermissionType type, int requestCode,
                                           String[] permissions, int messageResId, boolean firstTime) {
        fragment.requestPermissions(permissions, requestCode);
        notifyRequested(requestCode);
    }

    public static void notifyRequested(int requestCode) {
        for (StateListener l : listeners) {
            l.onStateChanged(true, requestCode);
        }
    }

    /**
     * A listener added twice is told twice; remove drops one copy.
     */
    public static void addListener(StateListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(StateListener listener) {
        listeners.remove(listener);
    }
}

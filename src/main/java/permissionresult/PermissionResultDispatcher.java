package permissionresult;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import permission.PermissionResultListener;

/**
 * Hands the system's answer to a permission request to the screen that asked for it.
 */
public class PermissionResultDispatcher {

    public static void dispatchActivity(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        deliver(activity, requestCode, grantResults);
    }

    public static void dispatchFragment(Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
        deliver(fragment, requestCode, grantResults);
    }

    /** No screen asked: the answer has nobody to go to. */
    public static void dispatch(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Any target that doesn't implement PermissionResultListener is silently passed over.
     */
    public static void deliver(Object target, int requestCode, int[] grantResults) {
        if (!(target instanceof PermissionResultListener)) {
            return;
        }
        // An empty result array, as when the request was interrupted, counts as denied. Otherwise
        // every entry must be granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        ((PermissionResultListener) target).onPermissionResult(granted, requestCode);
    }
}

package app.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public final class PermissionUtils {

    /**
     * Returns those of the given permissions that are not granted.
     */
    @TargetApi(23)
    public static List<String> getUngrantedPermissions(Activity activity,
                                                       String... permissions) {
        // Keeps input order; an empty permissions array gives an empty list, not null.
        List<String> ungrantedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission)
                    != PackageManager.PERMISSION_GRANTED) {
                ungrantedPermissions.add(permission);
            }
        }
        return ungrantedPermissions;
    }


    /**
     * Check current api is supported by permission manager or not.
     *
     * @return true -> api supported
     */
    public static boolean isApiSupported() {
        // Always true here, so callers never take an unsupported-API path.
        return true;
    }

    /**
     * Find activity from given object.
     *
     * @param object The object.
     *
     * @return The found activity, or null.
     */
    public static Activity getActivity(Object object) {
        // A Fragment may be detached, in which case getActivity() can return null.
        if (object instanceof Fragment) {
            return ((Fragment) object).getActivity();
        }
        if (object instanceof Activity) {
            return (Activity) object;
        }
        // Any other type, including null, yields null.
        return null;
    }
}

/*
 * Checks and requests runtime permissions grouped by PermissionType, each mapped to a fixed
 * permission array and a message string. Checks look only at the first permission of the array. A
 * request first adds the caller to the shared waiting set when it is a PermissionResultListener.
 * It then hands the request to PermissionRequester as an Activity or a Fragment. Entries leave
 * that set through unbind or release, while state listeners are kept by PermissionRequester
 * itself.
 */
package com.pelrelio.myutil.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.pelrelio.R;
import com.pelrelio.myutil.VersionUtil;

import permissions.PermissionRequester;
import app.state2.StateListener;
import permission.PermissionResultListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

@Deprecated
public class PermissionUtil {
    /**
     * Location_wifi uses the location permissions but shows its own message.
     */
    public enum PermissionType {
        Location,
        Micro,
        Storage,
        /**
         * 扫描WIFI需要地址权限
         */
        Location_wifi,
    }

    /**
     * Only the first entry of each array is used by the checks; requests pass the whole array.
     */
    public static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    public static String[] audioPermissions = {
            Manifest.permission.RECORD_AUDIO
    };
    public static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    public static boolean hasPermission(Activity activity, PermissionType permissionType) {
        if (permissionType == PermissionType.Location) {
            // Only fine location is checked, so a grant of coarse location alone returns false.
            return ContextCompat.checkSelfPermission(activity, locationPermissions[0]) == PackageManager.PERMISSION_GRANTED;
        }

        if (permissionType == PermissionType.Micro) {
            return ContextCompat.checkSelfPermission(activity, audioPermissions[0]) == PackageManager.PERMISSION_GRANTED;
        }

        if (permissionType == PermissionType.Storage) {
            // Under scoped storage this reports granted without asking the system.
            if (VersionUtil.isScopedStorage()) {
                return true;
            }
            return ContextCompat.checkSelfPermission(activity, storagePermissions[0]) == PackageManager.PERMISSION_GRANTED;
        }

        // Location_wifi reaches here and returns false, whatever is granted.
        return false;
    }

    //直接使用context但不能请求权限
    public static boolean hasPermissionInContext(Context context, PermissionType permissionType) {
        // Location_wifi leaves this empty, so it returns false; unlike hasPermission, Storage has
        // no scoped storage shortcut here.
        String permission = "";
        if (permissionType == PermissionType.Location) {
            permission = locationPermissions[0];
        } else if (permissionType == PermissionType.Micro) {
            permission = audioPermissions[0];
        } else if (permissionType == PermissionType.Storage) {
            permission = storagePermissions[0];
        }

        if (permission != null && !permission.isEmpty()) {
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }

    public void requestLocationPermission(Object obj, int requestCode, boolean firstTime) {
        requestPermission(obj, PermissionType.Location, locationPermissions, requestCode, R.string.permission_location, firstTime);
    }

    public void requestMicrophonePermission(Object obj, int requestCode, boolean firstTime) {
        requestPermission(obj, PermissionType.Micro, audioPermissions, requestCode, R.string.permission_microphone, firstTime);
    }

    public void requestStoragePermission(Object obj, int requestCode, boolean firstTime) {
        requestPermission(obj, PermissionType.Storage, storagePermissions, requestCode, R.string.permission_storage, firstTime);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final void requestPermission(Object obj, PermissionType type, String[] permissions, int requestCode, int messageResId, boolean firstTime) {
        // The listener is added before the request is sent, so it is already waiting when the
        // answer arrives.
        if (obj instanceof PermissionResultListener) {
            waiting.add((PermissionResultListener) obj);
        }
        // An object that is neither an Activity nor an androidx Fragment sends no request.
        if (obj instanceof Activity) {
            PermissionRequester.requestFromActivity((Activity) obj, type, requestCode, permissions, messageResId, firstTime);
        }
        if (obj instanceof Fragment) {
            PermissionRequester.requestFromFragment((Fragment) obj, type, requestCode, permissions, messageResId, firstTime);
        }
    }

    /**
     * 根据类型申请权限
     */
    public void requestPermissionForType(Object obj, PermissionType permissionType, int requestCode, boolean firstTime) {
        if (permissionType == PermissionType.Location) {
            requestLocationPermission(obj, requestCode, firstTime);
        } else if (permissionType == PermissionType.Micro) {
            requestMicrophonePermission(obj, requestCode, firstTime);
        } else if (permissionType == PermissionType.Storage) {
            requestStoragePermission(obj, requestCode, firstTime);
        } else if (permissionType == PermissionType.Location_wifi) {
            // The same location permissions are requested, but with the Wi-Fi scan message.
            requestPermission(obj, permissionType, locationPermissions, requestCode, R.string.permission_location_wifi, firstTime);
        }
    }

    public static void registerCallback(StateListener callback) {
        // Listeners are held by PermissionRequester, not by this class.
        PermissionRequester.addListener(callback);
    }

    public static void unregisterCallback(StateListener callback) {
        PermissionRequester.removeListener(callback);
    }

    /** Screens that asked for a permission and still wait for the answer. */
    public static final Set<PermissionResultListener> waiting = new CopyOnWriteArraySet<>();

    /** The screen no longer takes answers, e.g. while it is stopped. */
    public static void unbind(PermissionResultListener target) {
        // The set is a CopyOnWriteArraySet, so a listener can be removed while another thread
        // walks the set, and removing an absent one does nothing.
        waiting.remove(target);
    }

    /** The screen is gone; it is forgotten. */
    public static void release(PermissionResultListener target) {
        // Has the same effect as unbind: the listener is removed from the waiting set.
        waiting.remove(target);
    }

}

/*
 * Opens system settings pages for location, notification listener access, per-app notifications
 * and Wi-Fi. Only the location helper reports back. It registers a listener on the BaseActivity
 * for request code 0 and checks the location state when that code returns. The Wi-Fi helpers just
 * start for a result and leave the handling to the caller.
 */
package com.pelrelio.activity.interaction;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.pelrelio.base.BaseActivity;

import com.pelrelio.myutil.VersionUtil;

public class SettingsIntentUtil {

    public static void openLocationSettings(BaseActivity activity, LocationSettingsCallback callback) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The settings page's result code is ignored; only the location state on return decides
        // which callback runs.
        activity.registerActivityResultListener((request, result, data) -> {
            if (request == 0) {
                //检测 位置信息是否已打开
                if (!VersionUtil.isLocationEnabled(activity)) {
                    //位置信息不可用
                    callback.onClose();
                } else {
                    //已经打开
                    callback.onLocationEnabled();
                }
            }
        });
        activity.startActivityForResult(intent, 0);
    }

    /**
     * 打开"通知使用权"设置界面
     */
    public static boolean openNotificationListenerSettings(BaseActivity activity) {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);

        // Returns false instead of throwing when no activity on the device handles this settings
        // action.
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * 打开上层通知设置界面
     */
    public static void openAppNotificationSettings(BaseActivity activity) {
        Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", activity.getPackageName());
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);

        // Any failure to start is silently ignored, so the caller gets no signal that the page did
        // not open.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * 打开 Wifi 设置页
     */
    public static void openWifiSettings(Activity activity) {
        Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // The result comes back to the activity's own onActivityResult under code 100; nothing is
        // registered here.
        activity.startActivityForResult(wifiIntent, 100);
    }

    public static void openWifiSettingsFromFragment(Fragment fragment){
        Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // Started from the fragment, so the result comes back to the fragment's onActivityResult,
        // with code 0.
        fragment.startActivityForResult(wifiIntent, 0);
    }

}

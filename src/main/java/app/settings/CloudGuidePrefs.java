/*
 * Reads and writes per-camera cloud-guide values: a bind time keyed by internal id and oid, a
 * guide data bean serialized as JSON and keyed by internal id, and a single refresh camera id.
 * Each accessor builds a fresh store through getPrefs, composes its key from a fixed prefix plus
 * the ids, then reads, writes or removes that one entry. Getters and setters for the same value
 * must build identical keys.
 */
package app.settings;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelrelio.base.PelrelioApplication;
import com.pelrelio.model.CloudGuideLocalDataBean;

import storage.prefs.PreferenceStore;
import storage.prefs.SharedPreferenceStore;
import logging.Logger2;

/**
 * Preferences for cloud guide data, device bind times and the camera id to refresh.
 */
public class CloudGuidePrefs {

    public static void removeBindDeviceTime(int internalId, int oid) {
        PreferenceStore ps = getPrefs();
        // This key must match the one built in getBindDeviceTime and setBindDeviceTime2, e.g. ids
        // 12 and 3 give "sp_key_bind_device_time_12_3".
        String key = "sp_key_bind_device_time_" + internalId + "_" + oid;
        Logger2.log("[showGuideDialog] deleteBindDeviceTime() key = " + key);
        ps.remove(key);
    }

    public static void remove(int internalId, int oid) {
        removeBindDeviceTime(internalId, oid);
    }

    public static void removeRefreshCameraId() {
        PreferenceStore ps = getPrefs();
        ps.remove("sp_key_refresh_item_cameraId");
    }

    public static long getBindDeviceTime(int internalId, int oid) {
        PreferenceStore ps = getPrefs();
        String key = "sp_key_bind_device_time_" + internalId + "_" + oid;
        return ps.getLong3(key);
    }

    public static CloudGuideLocalDataBean getNoCloudGuideData(int internalId) {
        PreferenceStore ps = getPrefs();
        String key = "sp_key_no_cloud_guide_data_" + internalId;
        String jsonData = ps.getString3(key);
        // A missing or empty entry yields null rather than a bean, so callers must check for null.
        if (TextUtils.isEmpty(jsonData)) {
            return null;
        } else {
            Gson gson = new Gson();
            // Malformed stored JSON makes Gson throw a JsonSyntaxException instead of returning
            // null.
            return gson.fromJson(jsonData, CloudGuideLocalDataBean.class);
        }
    }

    public static int getRefreshCameraId() {
        PreferenceStore ps = getPrefs();
        return ps.getInt3("sp_key_refresh_item_cameraId");
    }

    /**
     * Creates and initialises a new store on every call. No instance is cached, so each accessor
     * works on its own store object.
     */
    public static PreferenceStore getPrefs() {
        PreferenceStore ps = new SharedPreferenceStore();
        ps.init(PelrelioApplication.getAppContext(), "SHAREDPERENCES_NAME");
        return ps;
    }

    public static void setBindDeviceTime2(int internalId, int oid, long bindTime) {
        PreferenceStore ps = getPrefs();
        String key = "sp_key_bind_device_time_" + internalId + "_" + oid;
        Logger2.log("[showGuideDialog] setBindDeviceTime() key = " + key + ", bindTime = " + bindTime);
        ps.setLong(key, bindTime);
    }

    public static void setNoCloudGuideData(int internalId, CloudGuideLocalDataBean noCloudGuideDataBean) {
        PreferenceStore ps = getPrefs();
        String key = "sp_key_no_cloud_guide_data_" + internalId;
        Gson gson = new Gson();
        // A null bean is written as the text "null", which Gson later reads back as null.
        ps.setString(key, gson.toJson(noCloudGuideDataBean));
    }

    public static void setRefreshCameraId(int internalId) {
        PreferenceStore ps = getPrefs();
        // Only one refresh camera id is kept, so setting another id replaces the old one.
        ps.setInt("sp_key_refresh_item_cameraId", internalId);
    }

}

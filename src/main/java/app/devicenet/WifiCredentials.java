/*
 * Remembers a single WiFi SSID and password pair in shared preferences. A lookup returns the
 * password only for that same SSID.
 */
package app.devicenet;

import android.content.Context;

import app.settings.SharedPrefs;

/**
 * Utility for retrieving and saving WiFi credentials for devices.
 */
public class WifiCredentials {

    public static String getSavedPassword(Context context, String ssid) {
        String saved = SharedPrefs.getString2(context, "last_ssid");
        // Any other SSID gets an empty string. Saving a new pair overwrites the previous one, so
        // only the latest network is remembered.
        if (saved != null && saved.equals(ssid)) {
            return SharedPrefs.getString2(context, "last_password");
        }
        return "";
    }

    public static void saveCredentials(Context context, String ssid, String password) {
        SharedPrefs.setString(context, "last_ssid", ssid);
        SharedPrefs.setString(context, "last_password", password);
    }
}

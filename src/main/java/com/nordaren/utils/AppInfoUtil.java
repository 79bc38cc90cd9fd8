package com.nordaren.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Date;

/**
 * App version, password hashing and the keys that the app's web services ask for.
 */
public class AppInfoUtil {

    /** Lower-case hex MD5 of the UTF-8 text, as the account service takes passwords. */
    public static String hash(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            // null is hashed as the empty text; any failure returns "" instead of 32 hex
            // characters.
            for (byte b : md.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8))) {
                // For a byte, %02x adds 256 to negatives, so (byte)-1 prints "ff", never
                // "ffffffff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String encodePassword(String psw) {
        return hash(psw);
    }

    /** Base64 (no wrap) of the UTF-8 text. */
    public static String encode(String text) {
        return Base64.encodeToString((text == null ? "" : text).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** Seconds since the epoch, as text. */
    public static String toTimestamp(Date date) {
        // Integer division drops the milliseconds: 1500 ms gives "1".
        return String.valueOf(date.getTime() / 1000);
    }

    /*
     * The maker's service keys are not part of this source: each is empty, and the services
     * refuse a request without one.
     */
    public static String getKey() {
        return "";
    }

    public static String getAuthKey() {
        return "";
    }

    public static String getNtpAuthKey() {
        return "";
    }

    public static String getPrimaryKey() {
        return "";
    }

    public static String getSecondaryKey() {
        return "";
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // Never null: unreadable package info or a missing name gives "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static long getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // getLongVersionCode needs API 28 or later; unreadable info gives 0.
        return info == null ? 0 : info.getLongVersionCode();
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}

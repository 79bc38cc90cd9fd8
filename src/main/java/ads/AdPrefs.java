/*
 * Stores and reads ad-related settings through SharedPrefs: a user-closed flag, the splash ad
 * display count and last display time, the ad permissions request time, one JSON log per ad slot,
 * and H5 ad display times per user and position. Each getter has a setter built on the same key
 * string, so a key changed on one side must be changed on the other. The slot and H5 keys are
 * built from the arguments, which gives one stored entry per slot or per user and position pair.
 */
package ads;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.pelrelio.model.AppAdLog;

import app.settings.SharedPrefs;
import logging.Logger2;

import java.util.Locale;

public class AdPrefs {

    public static void clearAdPermissionsRequestTime(Context context) {
        SharedPrefs.removeKey(context, "SP_KEY_AD_PERMISSIONS_REQUEST_TIME");
    }

    public static boolean isAdUserClosed(Context context) {
        return SharedPrefs.getBool2(context, "SP_KEY_AD_USER_CLOSE_AD");
    }

    public static int getSplashAdDisplayCount(Context context) {
        return SharedPrefs.getInt2(context, "SP_KEY_SPLASH_AD_DISPLAY_COUNT");
    }


    public static long getAdPermissionsRequestTime(Context context) {
        return SharedPrefs.getLong2(context, "SP_KEY_AD_PERMISSIONS_REQUEST_TIME", 0);
    }

    public static long getSplashAdLastDisplayTime(Context context) {
        return SharedPrefs.getLong2(context, "SP_KEY_SPLASH_AD_LAST_DISPLAY_TIME", 0);
    }


    @NonNull
    public static AppAdLog getAdSlotLog(Context context, int adSlot) {
        // The key is the prefix followed by the slot number, so slot 3 reads
        // "SP_KEY_AD_SLOT_LOG_3", the same key setAdSlotLog writes.
        String sKey = "SP_KEY_AD_SLOT_LOG_" + adSlot;
        String sLogJson = SharedPrefs.getString2(context, sKey);
        AppAdLog appAdLog = null;
        if (!TextUtils.isEmpty(sLogJson)) {
            try {
                appAdLog = new Gson().fromJson(sLogJson, AppAdLog.class);
            } catch (Exception e) {
                Logger2.e(String.format("[BizSpAdUtil]getInterstitialAdLog() parse json = [%s] fail", sLogJson), e);
                // Removing the unparsable JSON means the next read finds no value and does not
                // fail and log again.
                SharedPrefs.removeKey(context, sKey);
            }
        }
        // This covers no stored string, an empty one, a failed parse and JSON that Gson turns into
        // null, so the method never returns null and a fresh log for the slot is returned instead.
        if (appAdLog == null) {
            appAdLog = new AppAdLog(adSlot);
        }
        return appAdLog;
    }

    public static long getH5AdDisplayTime(Context context, int user, String adPosition) {
        // Locale.US keeps the %d digits ASCII on every device locale; user 12 with position "home"
        // gives "SP_KEY_H5_AD_DISPLAY_TIME_USER_12_POSITION_home", and a null position becomes
        // "null".
        String key = String.format(Locale.US, "SP_KEY_H5_AD_DISPLAY_TIME_USER_%d_POSITION_%s", user, adPosition);
        return SharedPrefs.getLong2(context, key, 0);
    }


    public static void setAdUserClosed(Context context, boolean isClosed) {
        SharedPrefs.setBool(context, "SP_KEY_AD_USER_CLOSE_AD", isClosed);
    }

    public static void setAdPermissionsRequestTime(Context context, long timeStamp) {
        SharedPrefs.setLong(context, "SP_KEY_AD_PERMISSIONS_REQUEST_TIME", timeStamp);
    }

    public static void setSplashAdDisplayCount(Context context, int count) {
        SharedPrefs.setInt(context, "SP_KEY_SPLASH_AD_DISPLAY_COUNT", count);
    }

    public static void setSplashAdLastDisplayTime(Context context, long curTime) {
        SharedPrefs.setLong(context, "SP_KEY_SPLASH_AD_LAST_DISPLAY_TIME", curTime);
    }


    /**
     * The caller passes JSON text rather than an AppAdLog, and it must parse as AppAdLog or
     * getAdSlotLog will discard it.
     */
    public static void setAdSlotLog(Context context, int adSlot, String sLogJson) {
        String sKey = "SP_KEY_AD_SLOT_LOG_" + adSlot;
        SharedPrefs.setString(context, sKey, sLogJson);
    }


    public static void setH5AdDisplayTime(Context context, int user, String adPosition, long time) {
        String key = String.format(Locale.US, "SP_KEY_H5_AD_DISPLAY_TIME_USER_%d_POSITION_%s", user, adPosition);
        SharedPrefs.setLong(context, key, time);
    }

}

/*
 * Persists the app launch count and the privacy agreement flag. No method here increments the
 * count, so callers read it, change it and write it back themselves; the count is read with
 * getIntDefaultMinusOne and the flag with getBool2.
 */
package ads;

import android.content.Context;

import app.settings.SharedPrefs;

public class LaunchPrefs {

    public static int getAppLaunchCount(Context context) {
        return SharedPrefs.getIntDefaultMinusOne(context, "APP_LAUNCH_COUNT");
    }

    public static boolean isPrivacyAgreed(Context context) {
        return SharedPrefs.getBool2(context, "AgreePrivacyAndAgreement");
    }

    public static void setPrivacyAgreed(Context context, boolean agreed) {
        SharedPrefs.setBool(context, "AgreePrivacyAndAgreement", agreed);
    }

    public static void setAppLaunchCount(Context context, int count) {
        SharedPrefs.setInt(context, "APP_LAUNCH_COUNT", count);
    }
}

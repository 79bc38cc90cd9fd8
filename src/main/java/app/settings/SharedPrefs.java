/*
 * Static wrappers over the app's private SharedPreferences file "SHAREDPERENCES_NAME". Each call
 * fetches the file from the given Context and reads or writes one key. The getters differ only in
 * the default returned for a missing key: false, true, -1, 0, a caller-supplied value or an empty
 * string. Several methods simply forward to another one.
 */
package app.settings;

import android.content.Context;

public class SharedPrefs {

    public static void removeKey(Context context, String key) {
        // Removing a key that isn't stored has no effect.
        context.getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    public static boolean getBoolDefaultFalse(Context context, String key) {
        return context.getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static boolean getBoolDefaultTrue(Context context, String key) {
        return context.getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE).getBoolean(key, true);
    }

    public static int getIntDefaultMinusOne(Context context, String key) {
        // A missing key gives -1, which lets callers tell "never set" apart from a stored 0. A key
        // stored with another type throws ClassCastException.
        return context.getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE).getInt(key, -1);
    }

    public static int getInt2(Context context, String key) {
        return context.getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static long getLongDefaultMinusOne(Context context, String key) {
        return context.getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE).getLong(key,-1);
    }
    /**
     * The caller picks the default, unlike the fixed -1 of getLongDefaultMinusOne.
     */
    public static long getLong2(Context context, String key, long def) {
        return context.getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE).getLong(key, def);
    }
    public static String getString2(Context context, String key) {
        // A missing key gives "" rather than null, so callers can compare the result without a
        // null check.
        return context.getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE).getString(key, "");
    }


    /**
     * Behaves exactly like getBoolDefaultFalse.
     */
    public static boolean getBool(Context context, String key) {
        return context.getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE).getBoolean(key, false);
    }
    public static boolean getBool2(Context context, String key) {
        return getBool(context, key);
    }
    public static String getString(Context context, String key) {
        return getString2(context, key);
    }
    public static void putString(Context context, String key, String value) {
        setString(context, key, value);
    }
    public static void setBool(Context context, String key, boolean value) {
        context.getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
    public static void setString(Context context, String key, String value) {
        // A null value removes the key through SharedPreferences.Editor, so a later getString2
        // returns "".
        context.getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
    public static void setInt(Context context, String key, int value) {
        context.getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
    public static void setLong(Context context, String key, long value) {
        // Like every setter here, it uses apply: the in-memory value updates at once and is
        // written to disk asynchronously, with no failure reported.
        context.getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

}

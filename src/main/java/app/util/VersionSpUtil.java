/*
 * Wraps one private SharedPreferences file in static getters and setters; init must run first,
 * because every method uses the static prefs field it sets.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * app升级版本选项辅助工具.
 *
 */
public class VersionSpUtil {

  public static SharedPreferences prefs;

  public static void init(Context context) {
    prefs = context.getSharedPreferences("__XM_CAMERA_VERSION_SP", Context.MODE_PRIVATE);
  }

  public static boolean getBoolean(String param) {
    // Missing keys read as false, an empty string or 0.
    return prefs.getBoolean(param, false);
  }

  public static String getString(String param) {
    return prefs.getString(param, "");
  }

  public static int getInt(String param) {
    return prefs.getInt(param, 0);
  }

  public static void putBoolean2(String param, boolean value) {
    // commit writes synchronously on the calling thread, and its result is ignored.
    prefs.edit().putBoolean(param, value).commit();
  }

  public static void putString2(String param, String value) {
    prefs.edit().putString(param, value).commit();
  }

  public static void putInt2(String param, int value) {
    prefs.edit().putInt(param, value).commit();
  }
}

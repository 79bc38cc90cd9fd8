/*
 * Persists login state through SharedPrefs: login data and extra login info are stored as JSON
 * made by Gson and parsed again on each read, with a new Gson every call. Alongside them it keeps
 * the auto-upload log reason, the first login time, an auto-login flag, and removal of the
 * SP_KEY_LOGIN4G entry, whose key is public so other code can use it.
 */
package ads;

import android.content.Context;

import com.google.gson.Gson;
import com.pelrelio.model.XmDataLogin;
import com.pelrelio.model.XmLoginExtraInfo;

import app.settings.SharedPrefs;

public class LoginPrefs {

    public static final String SP_KEY_LOGIN4G = "SP_KEY_LOGIN4G";
    public static void setLoginData(Context ctx, XmDataLogin loginData) {
        SharedPrefs.setString(ctx, "SP_KEY_LOGIN_DATA", new Gson().toJson(loginData));
    }

    public static XmDataLogin getLoginData(Context ctx) {
        String sJson = SharedPrefs.getString2(ctx, "SP_KEY_LOGIN_DATA");
        // Gson returns null for a null or empty string, so when nothing was stored the result is
        // null; malformed JSON throws here, with no catch as in AdPrefs.getAdSlotLog.
        XmDataLogin loginData = new Gson().fromJson(sJson, XmDataLogin.class);
        return loginData;
    }

    public static XmLoginExtraInfo getLoginExtraInfo(Context ctx) {
        String sJson = SharedPrefs.getString2(ctx, "SP_KEY_LOGIN_EXTRA_INFO");
        // Same parsing rules as getLoginData: null when nothing is stored, an exception on
        // malformed JSON.
        XmLoginExtraInfo extraInfo = new Gson().fromJson(sJson, XmLoginExtraInfo.class);
        return extraInfo;
    }

    public static void setLoginExtraInfo(Context ctx, XmLoginExtraInfo extraInfo) {
        SharedPrefs.setString(ctx, "SP_KEY_LOGIN_EXTRA_INFO", new Gson().toJson(extraInfo));
    }

    public static void setAutoUploadLogReason(Context ctx, String value) {
        SharedPrefs.setString(ctx,"AUTO_UPLOAD_LOG_REASON", value);
    }

    public static String getAutoUploadLogReason(Context ctx) {
        return SharedPrefs.getString2(ctx,"AUTO_UPLOAD_LOG_REASON");
    }

    public static void clearLogin4g(Context ctx) {
        SharedPrefs.removeKey(ctx, SP_KEY_LOGIN4G);
    }

    public static void setLoginFirstTime(Context context, long time) {
        SharedPrefs.setLong(context, "SP_KEY_LOGIN_FIRST_TIME", time);
    }

    public static long getLoginFirstTime(Context context) {
        return SharedPrefs.getLong2(context, "SP_KEY_LOGIN_FIRST_TIME", 0L);
    }

    public static boolean isLoginAuto(Context ctx) {
        return SharedPrefs.getBool(ctx, "SP_KEY_LOGIN_IS_AUTO");
    }

    public static void setLoginAuto(Context ctx, boolean isLoginAuto) {
        SharedPrefs.setBool(ctx, "SP_KEY_LOGIN_IS_AUTO", isLoginAuto);
    }
}

package ads;

import android.content.Context;

import app.settings.SharedPrefs;

public class PushPrefs {

    public static void setPushToken(Context context, int loginUid, String pushToken) {
        // Tokens are kept per login uid, so switching accounts doesn't overwrite another user's
        // token.
        SharedPrefs.setString(context, "SP_KEY_PUSH_TOKEN_" + loginUid, pushToken);
    }

    public static String getPushToken(Context context, int loginUid) {
        return SharedPrefs.getString2(context, "SP_KEY_PUSH_TOKEN_" + loginUid);
    }

    /**
     * The Firebase token, which has no login uid.
     */
    public static void setPushToken(Context context, String pushToken) {
        SharedPrefs.setString(context, "SP_KEY_PUSH_TOKEN_FCM", pushToken);
    }

    /**
     * Push messages are shown while the push login flag that markPushLoggedIn sets is on.
     */
    public static boolean isPushEnabled(Context context) {
        return SharedPrefs.getBool(context, "SP_KEY_PUSH_IS_LOGIN");
    }

    public static void markPushLoggedIn(Context context) {
        SharedPrefs.setBool(context, "SP_KEY_PUSH_IS_LOGIN", true);
    }

    /**
     * Writes false instead of removing the key, so the flag always has an explicit stored value
     * afterwards.
     */
    public static void clearPushLogin(Context context) {
        SharedPrefs.setBool(context, "SP_KEY_PUSH_IS_LOGIN", false);
    }

}

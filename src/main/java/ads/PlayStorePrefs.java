/*
 * Stores one last store location per login uid, keyed by appending the uid, so uid 5 uses
 * "SP_KEY_PLAY_LAST_STORE_LOCATION5".
 */
package ads;

import android.content.Context;

import app.settings.SharedPrefs;

public class PlayStorePrefs {
    public static int getPlayLastStoreLocation(Context context, int loginUid) {
        return SharedPrefs.getIntDefaultMinusOne(context, "SP_KEY_PLAY_LAST_STORE_LOCATION" + loginUid);
    }

    public static void setPlayLastStoreLocation(Context context, int loginUid, int location) {
        SharedPrefs.setInt(context, "SP_KEY_PLAY_LAST_STORE_LOCATION" + loginUid, location);
    }
}

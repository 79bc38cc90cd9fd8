/*
 * Keeps one encryption-tip flag per login uid, keyed by appending the uid with no separator; reads
 * use getBoolDefaultTrue and writes use setBool.
 */
package ads;

import android.content.Context;

import app.settings.SharedPrefs;

public class EncryptionTipPrefs {

    public static boolean isEncryptionTipShown(Context context, int loginUid) {
        return SharedPrefs.getBoolDefaultTrue(context, "SP_KEY_VALUE_ADD_ENCRYPTION_TIP" + loginUid);
    }

    public static void setEncryptionTipShown(Context context, int loginUid, boolean flag) {
        SharedPrefs.setBool(context, "SP_KEY_VALUE_ADD_ENCRYPTION_TIP" + loginUid, flag);
    }

}

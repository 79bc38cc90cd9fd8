/*
 * Keeps a global flag for not reminding the user to buy cloud service, and a per-uid flag for new
 * messages in the message center. The per-uid key is SP_KEY_ALARM_HAS_NEW with the uid appended
 * and no separator, so uid 7 uses "SP_KEY_ALARM_HAS_NEW7".
 */
package ads;

import android.content.Context;

import app.settings.SharedPrefs;

public class AlarmPrefs {
    /**
     * 是否不再提示购买云服务弹框
     */
    public static boolean isNeverRemindBuyCloud(Context context) {
        return SharedPrefs.getBool(context, "IS_NEVER_REMIND_BUY_CLOUD");
    }

    /**
     * 消息中心是否有新消息
     */
    public static boolean isAlarmHasNew(Context context, int uid) {
        return SharedPrefs.getBool(context, SP_KEY_ALARM_HAS_NEW + uid);
    }

    /**
     * 清空消息中心是否有新消息
     */
    public static void clearAlarmHasNew(Context context, int uid) {
        // The key is removed rather than set to false, so the next read gets whatever getBool
        // returns for a missing key.
        SharedPrefs.removeKey(context, SP_KEY_ALARM_HAS_NEW + uid);
    }

    /**
     * 标记消息中心有新消息
     */
    public static void setAlarmHasNew(Context context, int uid) {
        SharedPrefs.setBool(context, SP_KEY_ALARM_HAS_NEW + uid,true);
    }

    /**
     * 设置是否不再提示购买云服务弹框
     */
    public static void setNeverRemindBuyCloud(Context context, boolean neverRemindBuyCloud) {
        SharedPrefs.setBool(context, "IS_NEVER_REMIND_BUY_CLOUD", neverRemindBuyCloud);
    }

    /**
     * Public so other code can build the same per-uid key; changing it orphans flags already
     * stored.
     */
    public final static String SP_KEY_ALARM_HAS_NEW = "SP_KEY_ALARM_HAS_NEW";
}

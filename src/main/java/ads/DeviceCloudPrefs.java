/*
 * Reads and writes one integer per login uid, keyed by appending the uid, so uid 42 uses
 * "SP_KEY_device_cloud_info_user_42".
 */
package ads;

import android.content.Context;

import app.settings.SharedPrefs;

public class DeviceCloudPrefs {

    public static int getDeviceCloudUserInfo(Context context, int loginUid) {
        return SharedPrefs.getIntDefaultMinusOne(context, "SP_KEY_device_cloud_info_user_" + loginUid);
    }

    public static void setDeviceCloudUserInfo(Context context, int loginUid, int value) {
        SharedPrefs.setInt(context, "SP_KEY_device_cloud_info_user_" + loginUid, value);
    }

}

/*
 * Builds default device password strings from a user name and an XmDevice. Each builder cuts the
 * user name to six characters. When the device's owner type is 1, it swaps in the owner account
 * taken from the device name after '@'. It may then append a device identifier, either the
 * upper-cased UUID or the camera id. extractOwnerAccount also strips the platform prefix through
 * AppTypeUtil.removeAccountPrefix.
 */
package app.util;

import android.text.TextUtils;

import app.calviza.util.log.LogUtil;

import com.nordaren.core.model.XmDevice;

public class DefaultPasswordUtil {

    public static String buildDefaultPswByType(int entrance, String inusername, XmDevice device) {
        if (inusername == null) {
            return "";
        }
        if (inusername.length() > 6) {
            // Example: 'user123456' becomes 'user12'.
            inusername = inusername.substring(0, 6);
        }
        String sn = "";
        if (device != null && device.getmOwnerType() == 1) {

            String name = device.getmName();
            sn = extractOwnerAccount(name);
            if (!TextUtils.isEmpty(sn)) {
                // The owner account, also cut to six characters, replaces the caller's name; an
                // empty result keeps the caller's name.
                inusername = sn.length() <= 6 ? sn : sn.substring(0, 6);
            }
        }
        // Only entrance 1 with a device appends the UUID; entrance 0 and every other value return
        // just the name part.
        if (entrance != 0) {

            if (device != null) {
                if (entrance == 1) {
                    inusername += device.getmUuid().toUpperCase();
                }
            }
        }
        return inusername;
    }

    public static String buildDefaultPswByCameraId(String inusername, XmDevice device) {
        LogUtil.i("DefaultPsw1 inusername: " + inusername + ", device: " + device);
        if (inusername == null) return "";
        // Unlike the other builders, this one lowercases the caller's name, while an owner account
        // taken from the device keeps its case.
        inusername = inusername.toLowerCase();
        if (inusername.length() > 6) {
            inusername = inusername.substring(0, 6);
        }
        String sn = "";
        if (device != null) {
            int oenrType = device.getmOwnerType();
            LogUtil.i("DefaultPsw1 device.getmOwnerType()2: " + device.getmOwnerType());
            if (device.getmOwnerType() == 1) {

                String name = device.getmName();
                sn = extractOwnerAccount(name);
                if (!TextUtils.isEmpty(sn)) {
                    inusername = sn.length() <= 6 ? sn : sn.substring(0, 6);
                }
            }
        }
        return inusername + device.getmCameraId();
    }

    public static String buildDefaultPswByUuid(String inusername, XmDevice device) {
        LogUtil.i("DefaultPsw1 inusername: " + inusername + ", device: " + device);
        if (inusername == null) return "";
        if (inusername.length() > 6) {
            inusername = inusername.substring(0, 6);
        }
        String sn = "";
        if (device != null) {
            int oenrType = device.getmOwnerType();
            LogUtil.i("DefaultPsw1 device.getmOwnerType(): " + device.getmOwnerType());
            if (device.getmOwnerType() == 1) {

                String name = device.getmName();
                sn = extractOwnerAccount(name);
                if (!TextUtils.isEmpty(sn)) {
                    inusername = sn.length() <= 6 ? sn : sn.substring(0, 6);
                }
            }
        }
        return inusername + device.getmUuid().toUpperCase();
    }

    public static String extractOwnerAccount(String name) {
        int index = 0;
        for (int i = 0; i < name.length(); i++) {
            if (name.charAt(i) == '@') {
                index = i;
                break;
            }
        }
        String acc = "";
        // Index 0 means no '@' was found, so an '@' in the first position also yields an empty
        // account; 'cam@user01' gives 'user01'.
        if (index != 0) {
            acc = name.substring(index + 1, name.length());
            acc = AppTypeUtil.removeAccountPrefix(acc);
            LogUtil.i("DefaultPsw1 owneracc: " + acc);
        }
        return acc;
    }
}

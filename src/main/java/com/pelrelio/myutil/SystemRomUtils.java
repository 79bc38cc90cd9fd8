/*
 * Reads vendor ROM version properties by calling the hidden android.os.SystemProperties class
 * through reflection, then checks them against minimum versions. The getters return null when the
 * reflective call fails. The checks treat null, an unexpected format or a parse error as false.
 */
package com.pelrelio.myutil;

import java.lang.reflect.Method;

import debuglog.DebugLogger;

public class SystemRomUtils {

    public static String getEmuiVersion() {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getDeclaredMethod("get", String.class);
            // get is static, so the receiver passed to invoke is ignored.
            return (String) method.invoke(clazz, "ro.build.version.emui");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getMiuiVersion() {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getDeclaredMethod("get", String.class);
            return (String) method.invoke(clazz, "ro.miui.ui.version.code");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @Description:判断EMUI是否至少是5.0版本
     * @return 如果EMUI版本至少是5.0版本，返回true；否则返回false
     */
    public static boolean isEmuiAtLeast5() {
        String emuiVersion = getEmuiVersion();
        if(emuiVersion == null) {
            return false;
        }

        DebugLogger.g("PwPush Hw Version:" + emuiVersion);

        // The value is expected as a prefix, an underscore, then dotted numbers: X_5.0.1 yields
        // 5.0.1, and from that the major.minor string 5.0.
        String[] ver = emuiVersion.split("_");
        if(ver == null || ver.length < 2) {
            return false;
        }

        String[] verNums = ver[1].split("\\.");
        if(verNums == null || verNums.length < 2) {
            return false;
        }

        // Only major and minor are parsed as a float, so 5.0 passes and 4.1 does not; 10.0 also
        // passes because the comparison is numeric.
        String verStr = verNums[0] + "." + verNums[1];
        try {
            float emuiVer = Float.valueOf(verStr);
            if (Float.valueOf(emuiVer) >= 5.0) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public static boolean isMiuiAtLeast7() {
        String miuiVersion = getMiuiVersion();
        if(miuiVersion == null) {
            return false;
        }

        DebugLogger.g("PwPush Xiaomi Version:" + miuiVersion);

        try {
            // The value must be a bare integer; anything else throws and gives false.
            if (Integer.valueOf(miuiVersion) >= 7) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}

/*
 * Packs a dotted four-part version string into one int, two decimal digits per part, so that
 * versions compare as plain integers.
 */
package com.nordaren.core.biz;

import android.text.TextUtils;

import app.calviza.util.log.LogUtil;

/**
 * app 应用版本工具类
 */
public class BizAppUtil {

    /**
     * 将版本号转换为int类型，便于版本比较
     *
     * @param version 以点分隔的四段版本号，每段小于100
     * @return int
     */
    public static int versionToInt(String version) {
        if (TextUtils.isEmpty(version)) {
            LogUtil.i("[BizAppUtil]versionToInt: version is empty.");
            return 0;
        }
        String[] split = version.split("\\.");
        int versionLength = split.length;
        // Strings with fewer than four parts are only logged; the missing parts count as 0, so
        // "1.2" gives 1020000.
        if (versionLength < 4) {
            LogUtil.e("[BizAppUtil]versionToInt: version=[" + version + "] invalid.");
        }
        int versionNum = 0;
        for (int i = 0; i < 4; i++) {
            int v;
            if (i < versionLength) {
                // A non-numeric part makes Integer.parseInt throw NumberFormatException.
                v = Integer.parseInt(split[i]);
            } else {
                v = 0;
            }
            if (v >= 100) {
                LogUtil.e("[BizAppUtil]versionToInt: version=[" + version + "]" + v + " invalid.");
            }
            versionNum = versionNum * 100 + v;
        }
        return versionNum;
    }
}

/*
 * Converts between byte arrays and lowercase hex strings, and turns sp, dp or px values into whole
 * pixels using the context's display metrics.
 */
package com.nordaren.utils;

import android.content.Context;
import android.util.TypedValue;

public class DataConvertUtils {
    /**
     * 将指定byte数组转换为16进制字符串
     *
     * @param b byte数据
     */
    public static String bytesToHex(byte[] b) {
        String tmp = "";
        String ret = "";
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF reads the signed byte as 0..255, so -1 gives "ff" rather than a
            // sign-extended value; single digits get a leading zero.
            tmp = Integer.toHexString(b[i] & 0xFF);
            if (tmp.length() == 1)
                tmp = "0" + tmp;
            ret += tmp.toLowerCase();
        }
        return ret;
    }


    /**
     * sp转px
     */
    public static int spToPx(Context context, float spVal) {
        // The float result is cut toward zero, so 10.7 px becomes 10.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spVal,
                context.getResources().getDisplayMetrics());
    }


    /**
     * dp转px
     */
    public static int dpToPx(Context context, float dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal,
                context.getResources().getDisplayMetrics());
    }

    /**
     * 应用像素转px
     */
    public static int applyPixels(Context context, float pxVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, pxVal,
                context.getResources().getDisplayMetrics());
    }

    /**
     * 将16进制转换为byte数组
     */
    public static byte[] hexToBytes(String str) {
        char[] ch = str.toUpperCase().toCharArray();
        // An odd-length string drops its last character, so "ABC" gives one byte.
        byte[] bts = new byte[str.length() / 2];
        for (int i = 0; i < bts.length; i++) {
            // Each pair becomes high*16+low, so "1F" gives 1*16+15 = 31; a non-hex character makes
            // indexOf return -1, and that is not rejected.
            bts[i] = (byte) ("0123456789ABCDEF".indexOf(ch[i * 2]) * 16 + "0123456789ABCDEF".indexOf(ch[i * 2 + 1]) & 0xff);
        }
        return bts;
    }
}

/*
 * Converts IPv4 addresses between dotted strings and packed int form, with the first octet in the
 * lowest byte. intToIp and ipToInt are inverses in that layout. The last-octet helpers chain them
 * to derive the same address with its last octet replaced by 2.
 */
package com.pelrelio.myutil;

import android.text.TextUtils;

/**
 * @brief ：IP 工具类
 */
public class IpUtils {
    public static int toLastOctetTwoInt(int ip) {
        return ipToInt(toLastOctetTwoString(ip));
    }

    public static String toLastOctetTwoString(int ip) {
        String ipString = intToIp(ip);
        ipString = ipString.substring(0, ipString.lastIndexOf('.') + 1) + "2";
        return ipString;
    }

    public static int combineBytes(int higher8Bits, int lower8Bits) {
        // A zero in either byte returns 0 instead of combining; otherwise (3, 4) gives 3 * 256 + 4
        // = 772.
        if (higher8Bits == 0 || lower8Bits == 0) {
            return 0;
        }
        return (higher8Bits << 8) + lower8Bits;
    }

    /**
     * The lowest byte prints first, so 0x0101A8C0 gives 192.168.1.1.
     */
    public static String intToIp(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    public static String longToIp(long ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        // The unsigned shift takes all remaining high bits, with no mask.
        sb.append(ipInt >>> 24);
        return sb.toString();
    }

    public static int ipToInt(String ipAddress) {
        if (TextUtils.isEmpty(ipAddress)) {
            return 0;
        }
        String[] ipSegment = ipAddress.split("\\.");
        // Exactly four segments are required. Non-numeric or out-of-range segments also return 0,
        // which cannot be told apart from a parsed 0.0.0.0.
        if (ipSegment == null || ipSegment.length != 4) {
            return 0;
        }

        int ipInt = 0;
        for (int i = 0; i < ipSegment.length; i++) {
            int temp = 0;
            try {
                temp = Integer.valueOf(ipSegment[i]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return 0;
            }

            if (temp < 0 || temp > 255) {
                return 0;
            }

            // Multiplication binds tighter than the shift, so segment i is shifted by i * 8 bits,
            // matching intToIp's byte order.
            ipInt += temp << i * 8;
        }
        return ipInt;
    }

}

/*
 * Computes the MD5 digest of UTF-8 text as a lowercase hex string, 32 characters long. If the
 * algorithm or the encoding is unavailable, it returns an empty string instead.
 */
package app.devicenet;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /**
     * The decimal seed is prepended to the text before hashing, e.g. seed 7 and "ab" hash the
     * string "7ab".
     */
    public static String md5WithPrefix(int seed, String text) {
        return md5Hex(seed + text);
    }

    public static String md5Hex(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(text.getBytes("UTF-8"));
            byte[] hash = digest.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                byte b = hash[i];
                // Single-digit bytes get a leading zero so that each byte yields exactly two hex
                // characters, e.g. 0x0A gives "0a".
                if (Integer.toHexString(b & 0xFF).length() == 1) {
                    sb.append("0").append(Integer.toHexString(b & 0xFF));
                } else {
                    sb.append(Integer.toHexString(b & 0xFF));
                }
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}

/*
 * Decodes Base64 text and decrypts it with AES, and makes hex MD5 digests, either one round or
 * 1024 chained rounds. aesDecrypt passes its input through base64Decode and builds its key with
 * buildAesKey, which pads the key string with padLeft. It decodes the plaintext as UTF-8. Any
 * failure is logged through logError and gives null.
 */
package com.nordaren.utils;

import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import logging.Logger2;

public class CryptoUtils {

    public static final String    TAG  = CryptoUtils.class.getSimpleName() + " --> ";

    public static final Charset   UTF8 = StandardCharsets.UTF_8;

    public static String aesDecrypt(String stringToDecrypt, String key) {
        try {
            byte[] byteSource = base64Decode(stringToDecrypt);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // Keys are padded to at least 32 characters, so a key whose UTF-8 form exceeds 32
            // bytes makes init throw, and the method returns null.
            cipher.init(Cipher.DECRYPT_MODE, buildAesKey(key));
            byte[] passBytes = cipher.doFinal(byteSource);
            return new String(passBytes, UTF8);
        } catch (Exception e) {
            logError(e);
        }
        return null;
    }

    /**
     * 对字符串 data 进行 1024 次 md5 散列。
     *
     * @param data        原数据，不能为 null
     * @return 散列值
     */
    public static String md5Rounds(final String data) {
        // Each round hashes the 32-character hex text from the round before, not the raw digest
        // bytes.
        String result = data;
        for (int i = 0; i < 1024; i++) {
            result = md5(result);
        }
        return result;
    }

    public static SecretKeySpec buildAesKey(String key) {
        // padLeft appends after the key, so "abc" becomes "abc" followed by 29 "0" characters.
        return new SecretKeySpec(padLeft(key, 32, "0").getBytes(UTF8), "AES");
    }

    public static byte[] base64Decode(String stringToDecrypt) {
        return Base64.decode(stringToDecrypt, Base64.NO_WRAP);
    }

    public static void logError(Exception e) {
        e.printStackTrace();
        Logger2.debug("PwLog", TAG + e);
    }

    public static String md5(final String data) {
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("md5");
            // getBytes here uses the platform default charset, while the rest of the class uses
            // UTF-8.
            final byte[] bytes = messageDigest.digest(data.getBytes());
            final BigInteger bigInteger = new BigInteger(1, bytes);
            String md5 = bigInteger.toString(16);
            // BigInteger drops leading zero digits, so a digest starting with byte 0x0a prints
            // only 31 digits; this loop puts the zero back to keep 32.
            while (md5.length() < 32) {
                md5 = 0 + md5;
            }
            return md5;
        } catch (final NoSuchAlgorithmException e) {
            throw new RuntimeException("没有这个md5算法！");
        }
    }

    public static String padLeft(String origin, int length, String replacement) {
        int originLength = origin.length();
        String padString = origin;
        // Strings already at or past length come back unchanged; a replacement longer than one
        // character is still appended length - originLength times, so the result can be longer
        // than length.
        if (originLength < length) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(padString);
            for (int i = 0; i < length - originLength; i++) {
                stringBuilder.append(replacement);
            }
            padString = stringBuilder.toString();
        }
        return padString;
    }
}

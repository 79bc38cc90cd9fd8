/*
 * Converts bytes to strings and back with the GBK charset, using the platform default charset
 * instead whenever GBK is unsupported.
 */
package app.calviza.voice;

import java.io.UnsupportedEncodingException;

/**
 * 默认的字符转码器实现
 *
 */
public class DefaultStringEncoder implements StringEncoder {

    /**
     * 将字节转成字符串
     */
    @Override
    public String bytes2String(byte[] bytes, int offset, int len) {
        String string = null;
        try {
            string = new String(bytes, offset, len, "GBK");
        } catch (UnsupportedEncodingException e) {
        }

        // Null only if the GBK constructor threw; the same slice is then decoded with the default
        // charset.
        return string != null ? string : new String(bytes, offset, len);
    }

    /**
     * 将字符串转成字节
     */
    @Override
    public byte[] string2Bytes(String string) {
        byte[] bytes = null;
        try {
            bytes = string.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
        }

        return bytes != null ? bytes : string.getBytes();
    }

}

/*
 * Encodes text into a QR code with ZXing and paints it into an ARGB_8888 bitmap of the requested
 * width and height, black for set modules and white elsewhere. Returns null for null or empty
 * content or when encoding throws WriterException.
 */
package com.pelrelio.myutil;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 二维码生成
 */
public class QrCodeUtils {
    /**
     * Create QR Code
     */
    public static Bitmap encodeQrCode(String content, int width, int height) {
        Bitmap bitmap = null;
        try {
            if (content == null || "".equals(content)) {
                return bitmap;
            }
            // 配置参数
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            // The UTF-8 hint lets ZXing encode characters outside its default character set.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            if (content.length() < 1) {
                return bitmap;
            }
            // 生成二维矩阵
            BitMatrix matrix = new QRCodeWriter().encode(content,
                    BarcodeFormat.QR_CODE, width,
                    height, hints);
            // Pixels are stored row by row at index y * width + x, matching the stride width later
            // passed to setPixels.
            int[] pixels = new int[width * height];
            // 下面这里按照二维码的算法，逐个生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        // 0xff000000 is opaque black and 0xffffffff opaque white.
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            // 生成二维码图片的格式，使用ARGB_8888
            bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}

/*
 * Builds uncompressed 24-bit BMP files from Android Bitmaps, and decodes image files at reduced
 * size. saveBmp reads a Bitmap's ARGB pixels and has pixelsToBmpBytes pack them bottom-up into
 * padded BGR rows. It prepends the 14-byte file header and 40-byte info header from bmpFileHeader
 * and bmpInfoHeader, then writes the result to a path. decodeSampledBitmap and getImageAspectRatio
 * first decode only the bounds to learn the dimensions, and calcSampleSize turns those into a
 * sample rate. toGrayscale replaces each pixel with a weighted luminance.
 */
package com.nordaren.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * bytes_num is the pixel-data length; fileSize adds the 54 header bytes. Each field is
     * little-endian, lowest byte first, so bytes_num 48 gives fileSize 102, stored as 0x66,0,0,0.
     */
    public static byte[] bmpFileHeader(int bytes_num)
    {
        //bmp文件头
        byte[] fileheader=new byte[14];

        //bfType 两个字节，内容为"BM",表明是Windows支持的BMP格式
        fileheader[0]=(byte)0x42;
        fileheader[1]=(byte)0x4d;

        //bfSize 四个字节，BMP文件的大小。
        int fileSize=54+bytes_num;
        fileheader[2]=(byte)fileSize;
        fileheader[3]=(byte)(fileSize>>8);
        fileheader[4]=(byte)(fileSize>>16);
        fileheader[5]=(byte)(fileSize>>24);

        //bfReserved1 两个字节，保留，为0。
        //bfReserved2 两个字节，保留，为0。
        fileheader[6]=(byte)0;
        fileheader[7]=(byte)0;
        fileheader[8]=(byte)0;
        fileheader[9]=(byte)0;

        //bfOffBits 四个字节，从文件头到实际的位图数据的偏移字节数
        fileheader[10]=(byte)54;
        fileheader[11]=(byte)0;
        fileheader[12]=(byte)0;
        fileheader[13]=(byte)0;

        // The data offset of 54 equals 14 plus 40, which matches where saveBmp copies the pixel
        // bytes.
        return fileheader;
    }


    /**
     * A positive height means the rows are stored bottom-up, which is the order pixelsToBmpBytes
     * writes. With 24 bits per pixel and compression 0, no palette is needed, and biSizeImage may
     * stay 0.
     */
    public static byte[] bmpInfoHeader(int width,int height)
    {
        //bmp信息头
        byte[] infoheader=new byte[40];

        // biSize 四个字节，该结构体的长度，为40。
        infoheader[0]=(byte)40;
        infoheader[1]=(byte)0;
        infoheader[2]=(byte)0;
        infoheader[3]=(byte)0;

        // biWidth 四个字节，以象素为单位的图像的宽度
        infoheader[4]=(byte)width;
        infoheader[5]=(byte)(width>>8);
        infoheader[6]=(byte)(width>>16);
        infoheader[7]=(byte)(width>>24);

        // biHeight 四个字节，以象素为单位的图像的高度
        infoheader[8]=(byte)height;
        infoheader[9]=(byte)(height>>8);
        infoheader[10]=(byte)(height>>16);
        infoheader[11]=(byte)(height>>24);

        // biPlanes 两个字节，表示目标设备的位平面数，其值设置为1
        infoheader[12]=(byte)1;
        infoheader[13]=(byte)0;

        // biBitCount 两个字节，指定了每个象素的比特数。
        infoheader[14]=(byte)24;
        infoheader[15]=(byte)0;

        // biCompression 四个字节，被压缩图像的类型。
        infoheader[16]=(byte)0;
        infoheader[17]=(byte)0;
        infoheader[18]=(byte)0;
        infoheader[19]=(byte)0;

        // biSizeImage 四个字节，图像大小，以字节为单位。
        infoheader[20]=(byte)0x00;
        infoheader[21]=(byte)0x00;
        infoheader[22]=(byte)0x00;
        infoheader[23]=(byte)0x00;

        // biXPelsPerMeter 四个字节，水平分辨率，单位为像素/米。
        infoheader[24]=(byte)0xe0;
        infoheader[25]=(byte)1;
        infoheader[26]=(byte)0;
        infoheader[27]=(byte)0;

        // biYPelsPerMeter 四个字节，垂直分辨率，单位为像素/米。
        infoheader[28]=(byte)2;
        infoheader[29]=(byte)3;
        infoheader[30]=(byte)0;
        infoheader[31]=(byte)0;

        // biClrUsed 四个字节，位图使用的颜色数，如果为0，则颜色数为2的biBitCount次幂。
        infoheader[32]=(byte)0;
        infoheader[33]=(byte)0;
        infoheader[34]=(byte)0;
        infoheader[35]=(byte)0;

        //biClrImportant 四个字节，指定本图象中重要的颜色数，如果该值为零，则认为所有的颜色都是重要的
        infoheader[36]=(byte)0;
        infoheader[37]=(byte)0;
        infoheader[38]=(byte)0;
        infoheader[39]=(byte)0;
        return infoheader;
    }

    /**
     * Assumes pPixels holds exactly mWidth*mHeight row-major ARGB values. Each output row takes
     * mWidth*3 bytes rounded up to a multiple of 4 by (n+3)&~3, so width 5 gives 15, rounded to
     * 16.
     */
    public static byte[] pixelsToBmpBytes(int[] pPixels,int mWidth,int mHeight)
    {
        byte[] rgbbuf;
        byte[] rgb = new byte[3];
        int index=0;
        int pixel;
        int pPWidth=pPixels.length;
        rgbbuf=new byte[mHeight*((mWidth*3+3)&~3)];

        // Prints the pixel count to standard output; it does not affect the result.
        System.out.println(pPixels.length);

        // The outer loop starts at the last pixel of the bottom row and steps back one row at a
        // time. The inner loop walks that row left to right. After each row, index is rounded up
        // to the next multiple of 4, leaving the zero padding bytes untouched.
        for(int i =pPWidth-1; i>=0; i-=mWidth, index=(index+3)&~3)
            for(pixel = i-mWidth+1; pixel<=i; pixel++)
            {
                // The low byte of an ARGB int is blue, so bytes go out as blue, green, red, and
                // alpha is dropped.
                rgb[0] = (byte) pPixels[pixel];
                rgb[1] = (byte) (pPixels[pixel] >>8);
                rgb[2] = (byte) (pPixels[pixel] >>16);
                rgbbuf[index++] = rgb[0];
                rgbbuf[index++] = rgb[1];
                rgbbuf[index++] = rgb[2];
            }
        return rgbbuf;
    }

    /**
     * 计算图片缩放比例
     * @param srcWidth 原始图片宽度
     * @param srcHeight 原始图片高度
     * @param limitWidth 限制显示的宽度
     * @param limitHeight 限制显示的高度
     * @return 返回计算的inSampleSize 采样率大小
     */
    public static int calcSampleSize(double srcWidth, double srcHeight, int limitWidth, int limitHeight) {
        // The larger ratio is truncated, so 4000x3000 limited to 1000x1000 gives ratios 4 and 3,
        // returning 4. Sources smaller than the limit give 0, which BitmapFactory treats as 1. A
        // zero limit would divide to infinity, which is why decodeSampledBitmap rejects
        // non-positive sizes.
        double widthRatio = srcWidth / limitWidth;
        double heightRatio = srcHeight / limitHeight;
        return (int) Math.max(widthRatio, heightRatio);
    }

    public static Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        int total = width*height;

        int[] pixels = new int[total];
        bmpOriginal.getPixels(pixels,0,width,0,0,width,height);

        for(int pos=0; pos<height; pos++) {
            for(int left=0; left<width; left++) {
                int idx = left+pos*width;
                int pixel = pixels[idx];

                int red = ((pixel & 0x00FF0000) >> 16);
                int green = ((pixel & 0x0000FF00) >> 8);
                int blue = (pixel & 0x000000FF);
                // The weights sum to 1, so the grey value stays in 0..255; pure red 255 becomes
                // 76.
                red = (int)(0.3*red + 0.59*green + 0.11*blue);

                pixels[idx] = ((0xFF<<24) | (red<<16)  | (red<<8) | red);
            }
        }

        // RGB_565 keeps fewer bits per channel, so grey levels lose some precision and the alpha
        // is discarded.
        Bitmap bitmap = Bitmap.createBitmap(width,height,Bitmap.Config.RGB_565);
        bitmap.setPixels(pixels,0,width,0,0,width,height);
        return bitmap;
    }

    /**
     * Returns null for an empty path, non-positive sizes, a missing file, an OutOfMemoryError, or
     * a file BitmapFactory cannot decode.
     */
    public static Bitmap decodeSampledBitmap(final String imagePath, int reqWidth, int reqHeight) {
        if (TextUtils.isEmpty(imagePath) || reqHeight <= 0 || reqWidth <= 0) {
            return null;
        }
        //首先获取图片大小信息
        File file = new File(imagePath);
        if (!file.exists()) {
            return null;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        //inJustDecodeBounds属性设置为true可以让解析方法禁止为bitmap分配内存，返回值也不再是一个Bitmap对象，
        // 而是null。虽然Bitmap是null了，但是BitmapFactory.Options的outWidth、outHeight和outMimeType属性都会被赋值。
        // 这个技巧让我们可以在加载图片之前就获取到图片的长宽值和MIME类型，从而根据情况对图片进行压缩。
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        //计算inSampleSize
        options.inSampleSize = calcSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        // Must be reset, or the second decode would again return no Bitmap.
        options.inJustDecodeBounds = false;

        Bitmap bm = null;
        //将图片按照指定的大小读取出来,为了防止意外发生，这里对oom异常进行捕获
        try {
            bm = BitmapFactory.decodeFile(imagePath, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return bm;

    }

    /**
     * 获得图片的宽高比
     *
     * @param path 图片路径
     * @return 图片的宽高比
     */
    public static float getImageAspectRatio(String path) {
        // Returns -1 for an empty path or a missing file.
        if (TextUtils.isEmpty(path)) {
            return -1;
        }
        //首先获取图片大小信息
        File file = new File(path);
        if (!file.exists()) {
            return -1;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        //inJustDecodeBounds属性设置为true可以让解析方法禁止为bitmap分配内存，返回值也不再是一个Bitmap对象，
        // 而是null。虽然Bitmap是null了，但是BitmapFactory.Options的outWidth、outHeight和outMimeType属性都会被赋值。
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Width divided by height, so 1920x1080 gives about 1.78.
        return  (float) options.outWidth / (float) options.outHeight;
    }

    /**
     * Returns only the padded pixel bytes, not the full file contents. Returns null when bitmap is
     * null or writing fails.
     */
    public static byte[] saveBmp(Bitmap bitmap,String path)
    {
        if(bitmap==null)return null;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width*height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte crgbbuf[] =pixelsToBmpBytes(pixels,width,height);

        byte fileintro[]=bmpFileHeader(crgbbuf.length);
        byte infointro[]=bmpInfoHeader(width, height);

        byte[] fullbuf=new byte[54+crgbbuf.length];
        System.arraycopy(fileintro,0,fullbuf,0,fileintro.length);
        // The info header starts right after the 14-byte file header, and the pixels start at 54,
        // matching bfOffBits.
        System.arraycopy(infointro, 0, fullbuf, 14, infointro.length);
        System.arraycopy(crgbbuf,0,fullbuf,54,crgbbuf.length);

        try {
            File f=new File(path);
            if(!f.exists()){
                f.createNewFile();
            }
       // FileOutputStream truncates any existing file, so the written file holds exactly fullbuf.
       FileOutputStream fos=new FileOutputStream(path);

            try {
                fos.write(fullbuf);
            } finally {
                // Closing in finally releases the stream even when write throws; that IOException
                // then reaches the catch below.
                fos.close();
            }
            return crgbbuf;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }


}

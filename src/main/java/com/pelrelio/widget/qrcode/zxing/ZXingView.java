/*
 * Decodes barcodes from camera preview frames for the QR scanning view. One MultiFormatReader is
 * set up once from DecodeHints.HINTS in the constructor and reused by every call to decode. Each
 * call crops the frame's luma plane to the scan box when there is one, binarizes it, and returns
 * the decoded text, or null when nothing is found or decoding throws.
 */
package com.pelrelio.widget.qrcode.zxing;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.pelrelio.widget.qrcode.core.QRCodeView;

import hints.DecodeHints;

import com.google.zxing.common.HybridBinarizer;

public class ZXingView extends QRCodeView {
    public MultiFormatReader decoder;


    public ZXingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZXingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDecoder();
    }

    private void initDecoder(){
        decoder = new MultiFormatReader();
        decoder.setHints(DecodeHints.HINTS);
    }

    @Override
    public String decode(byte[] data, int width, int height,boolean zoom) {
        String result = null;
        Result rawResult = null;
        try {
            // Restrict decoding to the scan box area when one is available
            Rect rect = scanBoxView.getScanRect(height);
            PlanarYUVLuminanceSource source;
            if (rect!=null) {
                // The rect's coordinates are used directly in the frame's pixel grid. The final
                // false means the image is not mirrored horizontally.
                source = new PlanarYUVLuminanceSource(data, width, height,rect.left,rect.top,rect.width(),rect.height(), false);
            }else{
                source = new PlanarYUVLuminanceSource(data, width, height,0,0,width,height, false);
            }
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
            rawResult = decoder.decodeWithState(binaryBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // decodeWithState keeps reader state between calls, so the shared reader is reset here
            // after every frame, including failed ones, before the next call reuses it.
            decoder.reset();
        }



        if (rawResult != null) {
            result = rawResult.getText();

        }

        return result;
    }

}

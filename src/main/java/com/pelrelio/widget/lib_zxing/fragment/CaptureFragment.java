package com.pelrelio.widget.lib_zxing.fragment;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import scan.AnalyzeCallback;

/**
 * Camera preview that reads QR codes: each preview frame is decoded with zxing until a code is
 * found, which goes to the analyze callback with the frame; restartPreview reads the next one.
 */
public class CaptureFragment extends Fragment implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface CameraInitCallback {
        void onError(Exception e);
    }

    public interface LightStateListener {
        void onLightOn();

        void onLightOff();
    }

    private AnalyzeCallback analyzeCallback;
    private CameraInitCallback cameraInitCallback;
    private LightStateListener lightStateListener;
    private Camera camera;
    /**
     * This is true while frames are wanted. It stays false after a hit until restartPreview, so
     * each scan yields one result.
     */
    private boolean reading = true;

    public void setAnalyzeCallback(AnalyzeCallback callback) {
        analyzeCallback = callback;
    }

    public void setCameraInitCallback(CameraInitCallback callback) {
        cameraInitCallback = callback;
    }

    public void setLightStateListener(LightStateListener listener) {
        lightStateListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SurfaceView preview = new SurfaceView(inflater.getContext());
        preview.getHolder().addCallback(this);
        return preview;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // If opening or starting the preview fails, the camera is released so the device is
            // free again, and the error goes to cameraInitCallback.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            if (camera != null) {
                camera.release();
            }
            camera = null;
            if (cameraInitCallback != null) {
                cameraInitCallback.onError(e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // The callback is cleared before stopPreview and release, so onPreviewFrame is not
            // called with a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (!reading || analyzeCallback == null) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        // The whole frame is read with no crop and no horizontal mirror. Only the luminance plane
        // is used.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        Result result;
        try {
            result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception notFound) {
            return;
        }
        // This is cleared before the callback, so frames that arrive while the callback runs are
        // ignored.
        reading = false;
        // The thumbnail is a greyscale image at half the width and height, for example 640×360
        // from a 1280×720 frame.
        int[] pixels = source.renderThumbnail();
        Bitmap frame = Bitmap.createBitmap(pixels, source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
        analyzeCallback.onAnalyzeResult(frame, result.getText());
    }

    public void restartPreview() {
        reading = true;
    }

    public void openFlashlight() {
        // The camera is left alone while it is closed.
        setTorch(Camera.Parameters.FLASH_MODE_TORCH);
        if (lightStateListener != null) {
            lightStateListener.onLightOn();
        }
    }

    public void closeFlashlight() {
        setTorch(Camera.Parameters.FLASH_MODE_OFF);
        if (lightStateListener != null) {
            lightStateListener.onLightOff();
        }
    }

    private void setTorch(String mode) {
        if (camera != null) {
            Camera.Parameters p = camera.getParameters();
            p.setFlashMode(mode);
            camera.setParameters(p);
        }
    }
}

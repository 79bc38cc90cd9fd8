package com.pelrelio.widget.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A camera preview with a scan box over it. While spotting, each preview frame goes to decode()
 * on a worker thread; the first text found is handed to the delegate and spotting stops.
 */
public abstract class QRCodeView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface ScanResultListener {
        void onScanResult(String result);
    }

    public final SurfaceView preview;
    public final ScanBoxView scanBoxView;
    /**
     * Delayed starts and decode results are posted here, so the camera and the flags are touched
     * only on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Camera camera;
    public ScanResultListener delegate;
    /**
     * spotting means frames are wanted, and decoding allows one frame in flight.
     */
    public boolean spotting;
    public boolean decoding;
    /**
     * The preview can start only once the surface exists.
     */
    public boolean surfaceReady;

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        preview = new SurfaceView(context);
        preview.getHolder().addCallback(this);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scanBoxView = new ScanBoxView(context);
        scanBoxView.setVisibility(View.GONE);
        addView(scanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Returns the decoded text of the frame, or null. */
    public abstract String decode(byte[] data, int width, int height, boolean zoom);

    public void setDelegate(ScanResultListener delegate) {
        this.delegate = delegate;
    }

    public void showScanRect() {
        scanBoxView.setVisibility(View.VISIBLE);
    }

    public void startCamera() {
        // An open camera is kept, so the camera is never opened twice.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            // If the open fails, camera stays null and startPreview returns at once.
            camera = null;
        }
        // If the surface is not ready yet, surfaceCreated starts the preview later.
        startPreview();
    }

    public void startPreview() {
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            camera.setPreviewDisplay(preview.getHolder());
            // This turns the preview to portrait. The frame bytes handed to onPreviewFrame stay in
            // the sensor's orientation.
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (Exception e) {
            stopCamera();
        }
    }

    public void stopCamera() {
        // spotting is cleared first, so a pending delayed start or an in-flight decode result is
        // dropped.
        spotting = false;
        if (camera != null) {
            // The callback is cleared before release, so no frame arrives for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startSpotDelay(int delayMs) {
        spotting = true;
        startCamera();
        // Frames start going to decode only after the delay. The check inside lets stopCamera
        // called in the meantime cancel it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (spotting && camera != null) {
                    camera.setPreviewCallback(QRCodeView.this);
                }
            }
        }, delayMs);
    }

    public void setCameraZoom(int zoom) {
        if (camera == null) {
            return;
        }
        Camera.Parameters p = camera.getParameters();
        if (p.isZoomSupported()) {
            // The zoom is capped at the camera's maximum, so 50 with a maximum of 30 sets 30.
            p.setZoom(Math.min(zoom, p.getMaxZoom()));
            camera.setParameters(p);
        }
    }

    public void openFlashlight() {
        setFlash(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashlight() {
        setFlash(Camera.Parameters.FLASH_MODE_OFF);
    }

    public void setFlash(String mode) {
        if (camera == null) {
            return;
        }
        Camera.Parameters p = camera.getParameters();
        p.setFlashMode(mode);
        camera.setParameters(p);
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
        // This drops the pending delayed start and any queued decode results.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        if (!spotting || decoding || cam == null) {
            return;
        }
        // This is set before the worker starts, so later frames are dropped until the result is
        // posted back.
        decoding = true;
        final Camera.Size size = cam.getParameters().getPreviewSize();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, size.width, size.height, false);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This is cleared on the main thread, which lets the next frame be
                        // decoded.
                        decoding = false;
                        // A result that arrives after spotting stopped is dropped.
                        if (text != null && spotting && delegate != null) {
                            // Spotting and the frame callback end before the delegate runs, so
                            // each start yields one result.
                            spotting = false;
                            if (camera != null) {
                                camera.setPreviewCallback(null);
                            }
                            delegate.onScanResult(text);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is not released here. The preview waits for the next surfaceCreated.
        surfaceReady = false;
    }

    /** The square scan frame in the middle of the view. */
    public static class ScanBoxView extends View {
        public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public final Rect box = new Rect();

        public ScanBoxView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(4);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // The side is two thirds of the shorter side. For example, 1080×1920 gives 720 and the
            // box (180, 600, 900, 1320).
            int side = Math.min(w, h) * 2 / 3;
            box.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawRect(box, paint);
        }

        /** The scan box in the coordinates of a preview frame of the given height, or null before layout. */
        public Rect getScanRect(int previewHeight) {
            if (box.isEmpty() || getHeight() == 0) {
                return null;
            }
            // The axes are swapped, so the view's y becomes the frame's x. For example, top 600
            // with previewHeight 1080 and view height 1920 gives scale 0.5625 and left 337.
            float scale = (float) previewHeight / getHeight();
            return new Rect((int) (box.top * scale), (int) (box.left * scale),
                    (int) (box.bottom * scale), (int) (box.right * scale));
        }
    }
}

/*
 * Wraps a native FFmpeg decoder and serves as its surface provider. The constructor hands this
 * object to the native side as the surface query, gives it the render target as the availability
 * listener, and then creates the native decoder. Start, stop, pause, init and uninit pass straight
 * to native methods. When native code asks for a surface, querySurface picks one of the render
 * target's two surfaces and tells the target which texture type to use.
 */
package com.nordaren.core.view.decoderView;

import android.view.Surface;

import com.nordaren.core.model.XmSysDataDef;

import decoder.DecoderControl;
import logging.Logger2;

/**
 * action : 负责ffmpeg解码
 */
public class XmFFmpegDecoder implements DecoderControl, IFFmpegDecoder, XmSysDataDef.XmSurfaceQuery {

    /**
     * Source of the output surfaces and the receiver of texture-type and rebuild requests.
     */
    public DecoderRenderer renderTarget;
    /**
     * The surface last handed to native code; querySurface compares with it to decide whether a
     * different one is needed.
     */
    public SurfaceWrapper surface;
    public int surfaceWidth;
    public int surfaceHeight;
    public boolean decodeFlag = false;
    /**
     * Codec type passed to the native init; XmMediaDecoder reads it through getDecodeMode and
     * flags FFmpeg rendering only when it is not 1.
     */
    public int decodeMode = 2;

    public XmFFmpegDecoder(DecoderRenderer renderTarget) {
        this.renderTarget = renderTarget;
        surface = null;
        // Both listeners are given to native code before create() runs.
        setSurfaceQuery( this);
        setAvailableListener( renderTarget);
        mNativeInstance = 0L;
        create();
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        // Native resources are freed here even if no one called release, which
        // XmMediaDecoder.stopDecode also calls directly.
        release();
    }

    @Override
    public boolean startDecode() {
        return start();
    }

    @Override
    public boolean inputFrame(XmSysDataDef.XmPlayStreamInfo data) {
        // No data is passed on here; XmMediaDecoder uses this true as its result for the frame.
        return true;
    }

    @Override
    public boolean stopDecode() {
        return stop();
    }

    @Override
    public boolean pauseDecode(boolean isPause) {
        Logger2.d("LogFFMPEG","======pause_decode:" + isPause);
        return pause(isPause);
    }

    @Override
    public int getDecodeMode() {
        return decodeMode;
    }

    @Override
    public boolean uninit() {
        return unit();
    }

    @Override
    public boolean init() {
        return this.init(decodeMode);
    }

    @Override
    public Surface querySurface(int surfaceType, int requestSurface) {
        try {
            // A new surface is chosen when there is none, when the current one reports ready, when
            // its Surface is null or invalid, or when either requested value differs from the
            // stored pair.
            if (this.surface == null || (this.surface != null && (this.surface.isReady() || this.surface.getSurface() == null
                    || (this.surface.getSurface() != null && !this.surface.getSurface().isValid())
                    || this.surfaceWidth != surfaceType || this.surfaceHeight != requestSurface))) {
                // alternate between the two render surfaces so a fresh one is handed out
                SurfaceWrapper newSurface = renderTarget.getSurface(1);
                // Alternates between surfaces 1 and 2. From null it takes 1 with texture type
                // (6,1); on the next change surface 1 equals the current one, so it takes 2 with
                // (6,2); after that it takes 1 again.
                if (this.surface == newSurface) {
                    this.surface = renderTarget.getSurface( 2);
                    renderTarget.switchTexType(6, 2);
                } else {
                    this.surface = newSurface;
                    renderTarget.switchTexType( 6, 1);
                }
                this.surfaceWidth = surfaceType;
                this.surfaceHeight = requestSurface;
            }
            return surface.getSurface();
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void validSurface(Surface surface) {
        // Only a report about the surface currently handed out triggers a rebuild of the YUV
        // texture surface.
        if (this.surface != null && surface == this.surface.getSurface()) {
            renderTarget.rebuildTextureSurface( true);
        }
    }

    /**
     * Holds the native decoder handle; the constructor sets it to 0 before create().
     */
    private long mNativeInstance;
    private native boolean create();
    private native boolean init(int codecType);
    private native boolean unit();

    public native boolean release();
    private native boolean start();
    private native boolean stop();
    private native boolean pause(boolean isPause);

    private native boolean setAvailableListener(XmSysDataDef.XmSurfaceAvailable listener);
    private native boolean setSurfaceQuery(XmSysDataDef.XmSurfaceQuery listener);
    private native boolean setSurface(Surface surface);
}

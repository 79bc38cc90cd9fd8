/*
 * Supplies a plain TextureView display that meets the view, render-holder and renderer interfaces
 * while doing almost nothing on its own. Its one real job is surface handling: it listens to its
 * own SurfaceTexture, wraps the texture in a SurfaceWrapper when it becomes available, and drops
 * that wrapper when the texture is destroyed. Decoders such as XmFFmpegDecoder get the wrapper
 * through getSurface and call switchTexType, which reports success. The PTZ, panorama, JPEG and
 * listener methods are empty or return false, empty strings or 0.
 */
package com.nordaren.core.view.decoderView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.nordaren.core.sysInterface.OnPtzPositionListener;

import decoder.DecoderControl;

@SuppressLint("ViewConstructor")
public class Xm2DGlView extends TextureView implements TextureView.SurfaceTextureListener, DecoderRenderer, IXmGlView,DecoderGlView {
    private XmMediaDecoder mDecoder;
    /**
     * The wrapper around the current texture's Surface; it is null before the texture is available
     * and after it is destroyed.
     */
    private SurfaceWrapper mSurface;

    public Xm2DGlView(Context context, AttributeSet attrs) {
        super( context, attrs);
        // The view registers as its own texture listener, so the surface callbacks below are the
        // only place mSurface is set or cleared.
        setSurfaceTextureListener( Xm2DGlView.this);
    }
@Override
    public int getCurSwitchMode() {
        return 0;
    }
    public Xm2DGlView(Context context) {
        this(context,null);
    }


    @Override
    public DecoderGlView getRenderHoler() {
        return this;
    }

    @Override
    public boolean isAction() {
        return false;
    }
    @Override
    public void setCameraId(int cameraId) {

    }
    @Override
    public String getPanoPosiPan() {
        return "";
    }
@Override
    public DecoderRenderer getRender() {
        return this;
    }
    @Override
    public String getPanoPosiTilt() {
        return "";
    }
@Override
    public void setOnPtzPlayListener(OnImagePlayListener listener){

    }
    @Override
    public void onResume() {

    }
    @Override
    public SurfaceWrapper getSurface(int i) {
        return mSurface;
    }



    @Override
    public void setLifeDelegate(LifeDelegate delegate, Object lifeObj) {

    }
    @Override
    public void initRenderBeforePlay() {
    }
@Override
    public void setDecodeWithFFmpeg(boolean decodeWithFFmpeg) {

    }
    @Override
    public void onPause() {

    }
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The wrapper is made once per texture; it is cleared when that texture is destroyed.
        if (mSurface==null) {
            mSurface = new SurfaceWrapper( new Surface(surface));
        }
    }

    @Override
    public boolean setTimeOffinchY(String strX) {
        return false;
    }

    @Override
    public boolean gotoGlRegion(int u32LeftX, int u32RightX) {
        return false;
    }
@Override
    public void showBand(boolean showBand) {

    }
    @Override
    public void clearImg() {

    }

    @Override
    public void setDecoder(DecoderControl decoder) {

    }
@Override
    public boolean axisHorOffset(int sOffset) {
        return false;
    }
    @Override
    public void onDestory() {

    }

    @Override
    public boolean setTimeOffinchX(String strX) {
        return false;
    }

    @Override
    public void rebuildTextureSurface(boolean isYuv) {

    }
@Override
    public void transExpand() {

    }
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }
    @Override
    public void setDeviceType(int mDeviceType) {

    }
@Override
    public boolean setStreamRenderEnable(boolean bEnable) {
        return false;
    }
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Clearing the field makes the next onSurfaceTextureAvailable build a new wrapper for the
        // new texture.
        mSurface = null;
        // Per the TextureView contract, returning false means the framework does not release the
        // SurfaceTexture here.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }



    @Override
    public void setEncryption(boolean v) {

    }
@Override
    public void aLittleTouchMove() {}

    @Override
    public boolean clearPtzGuardMark() {
        return  false;
    }
    @Override
    public void onYUVFrameAvailable() {
    }

    @Override
    public boolean setPtzGuardMark(String strData, int u32X, int u32Y) {
        return false;
    }

    @Override
    public boolean switchMode() {
        return false;
    }

    @Override
    public boolean setSwitchPerspect(boolean bFish) {
        return false;
    }

    @Override
    public boolean SetCamZoomEnable(boolean bEnable) {
        return false;
    }
@Override
    public boolean switchTexType(int type, int decodemode) {
        return true;
    }

    @Override
    public boolean playJpg(String path) {
        return false;
    }

    @Override
    public boolean playJpg(Bitmap jpg) {
        return false;
    }

    @Override
    public boolean playJpg(byte[] jpg) {
        return false;
    }

    @Override
    public boolean playMixPTZJpg(String mixjpg) {
        return false;
    }
@Override
    public void setRenderEnable(boolean b) {

    }
    @Override
    public void setOnGlZoomChangeListener(OnGlZoomChangeListener listener) {

    }
@Override
    public void setOnPtzPositionListener(OnPtzPositionListener listener) {

    }
    @Override
    public void setOnPtzCtrlListener(OnPtzCtrlListener listener) {

    }

    @Override
    public void setOnGLModelEnableListener(OnGlModelEnableListener listener) {

    }

    @Override
    public void setOnGlRegionChangeListener(OnGlRegionChangeListener listener) {

    }

    @Override
    public void setOnGlLensRotateChangeListener(OnGlLensRotateChangeListener listener) {

    }

    @Override
    public void setPTZCtrlEnable(boolean enable) {

    }
@Override
    public void clearTimeDraw() {

    }
    @Override
    public void setPTZPanoEnable(boolean enable) {

    }
@Override
    public boolean setAngle(long u32Angle_yaw, long u32Angle_pitch) {
        return false;
    }

    @Override
    public boolean switchMode(int mode) {
        return false;
    }
}

/*
 * Hosts an OpenGL ES 2 surface that draws through a GlRenderer and passes touches, control calls
 * and lifecycle events to a native layer, which calls back through the OnGLCtrlListener methods.
 * The constructor registers the view with native code and sets up EGL: a client-version-2 context,
 * a config chooser that wants exact color sizes, a back-buffer window surface and continuous
 * rendering. Touches are clamped to at most nFingerMaxCount pointers and sent to
 * xmPatternCtrlFinger, and a double tap resets the view on non-cylinder devices. Native callbacks
 * are forwarded to whichever optional listeners have been set, some after adjusting the point.
 * Mode switches are only queued in mNextEffectMode and are applied when the renderer reports a
 * rebuild.
 */
package com.nordaren.core.view.decoderView;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import androidx.core.view.GestureDetectorCompat;

import app.calviza.util.log.LogUtil;

import com.nordaren.core.model.Xm3DPoint;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.OnPtzPositionListener;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import logging.Logger2;

public class XmGlView extends GLSurfaceView implements IXmGlView, DecoderGlView, OnGLCtrlListener {
    private static final String TAG = "XmGlView";
    /**
     * Finger number: Finger Maximum
     */
    public int nFingerMaxCount = 2;
    /**
     * Optional receivers of native callbacks, each set by its own setter; any of them may be null,
     * and every forwarding method checks before calling.
     */
    OnPtzCtrlListener mPtzCtrlLis;
    OnGlRegionChangeListener mGlRegionLis;
    OnGlZoomChangeListener mGlZoomChangeListener;
    OnGlLensRotateChangeListener mGlLensRotateChangeListener;
    OnPtzPositionListener mPtzPositionLis;
    OnImagePlayListener mPtzPlayedLis;
    OnGlModelEnableListener mGlModelLis;

    /**
     * Called with mDelegateUserdata on destroy, pause and resume, so the owner gets back the
     * object it registered.
     */
    private LifeDelegate mLifeDelegate;
    private Object mDelegateUserdata;

    //Determining whether the screen is moving
    boolean mIsAction = false;
    /**
     * Distance in pixels, on each axis, that one finger must move from its down position before a
     * move is passed to native code.
     */
    private static final float MinPosThresold = 20.f;
    /**
     * Where the first pointer went down; ACTION_MOVE measures the threshold against this.
     */
    private float downPosX;
    private float downPosY;
    /**
     * Last accepted position of the first pointer, set on down and on each move that passes the
     * threshold.
     */
    private float mPrePosX;
    private float mPrePosY;
    /**
     * Stays -1 until setDeviceType is called, so no cylinder-only branch runs before then.
     */
    private int mDeviceType = -1;
    private int mCameraId;
    //While set, a pending mode switch waits until an effect mode is active
    private boolean isRenderBeforePlay = false;

    /**
     * By the time this body runs, the mRender and mRenderLife field initializers have already run,
     * so init and setRenderListener below see live objects.
     */
    public XmGlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers with native code so its callbacks reach this view; onResume registers again.
        xmSetGlRegionChangeListener(this);
        detector = new GestureDetectorCompat(getContext(), new GestureListener());
        // Opaque surface with a 16-bit depth buffer and no stencil, so the chooser looks for an
        // exact 5-6-5 color config with no alpha.
        init(false, 16, 0);
        // onRebuild from the renderer drives effectModeChange, which is the only place a queued
        // mode switch is applied.
        mRender.setRenderListener(mRenderLife);
    }


    /**
     * Only double taps are handled; every other gesture keeps the default behavior and is still
     * passed to native code by onTouchEvent.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            LogUtil.i("[XmGlView]===GLView===onDoubleTap===");
            // Device_Cylinder is 2; for that type a double tap does nothing here, and for any
            // other type, including the unset -1, it resets the view through xmGlReset.
            if (mDeviceType == Device_Cylinder) {
                return super.onDoubleTap(e);
            } else {
                xmGlReset();
                return super.onDoubleTap(e);
            }
        }
    }

    private GestureDetectorCompat detector;


    /**
     * Com.org.jounion.app.calviza.camera.glview init.[internal usage only]
     */
    private void init(boolean translucent, int depth, int stencil) {
        // Only a translucent surface asks for a translucent pixel format, which pairs with the
        // 8-8-8-8 config chosen below.
        if (translucent) {
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }

        // The context factory, config chooser, surface factory and client version must all be set
        // before setRenderer, because GLSurfaceView rejects these setters after a renderer is
        // attached.
        setEGLContextFactory(new EglContextFactory());

        setEGLConfigChooser(translucent ?
                new EglConfigChooser(8, 8, 8, 8, depth, stencil) :
                new EglConfigChooser(5, 6, 5, 0, depth, stencil));

        setEGLWindowSurfaceFactory(new EglWindowSurfaceFactory());
        this.setEGLContextClientVersion(2);

        setRenderer(mRender);
        // Frames are drawn without waiting for requestRender, so renderer callbacks such as
        // onRebuild keep arriving.
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    /**
     * Creates and destroys contexts for the GL thread; the new context shares nothing with other
     * contexts because EGL_NO_CONTEXT is passed.
     */
    public static class EglContextFactory implements EGLContextFactory {
        public static int EGL_CONTEXT_CLIENT_VERSION = 12440;

        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
            checkEglError("Before eglCreateContext", egl);
            // Asks for client version 2, matching setEGLContextClientVersion(2); the list has to
            // end with EGL_NONE.
            int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};

            EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
            checkEglError("After eglCreateContext", egl);
            return context;
        }

        public void destroyContext(EGL10 egl, EGLDisplay display,
                                   EGLContext context) {
            egl.eglDestroyContext(display, context);
        }
    }

    /**
     * Drains pending EGL errors.
     */
    private static void checkEglError(String prompt, EGL10 egl) {
        // Each eglGetError call returns and clears one pending error, so the loop ends at the
        // first EGL_SUCCESS and nothing is logged or thrown.
        while (true) {
            int error = egl.eglGetError();
            if (error == EGL10.EGL_SUCCESS) {
                return;
            }
        }
    }

    /**
     * The configAttribs query narrows the configs to a set, and chooseMatchingConfig then requires
     * the exact color sizes given to the constructor.
     */
    public static class EglConfigChooser implements EGLConfigChooser {
        // red, green and blue of at least 4 bits, renderable type 4
        public static int[] configAttribs = {12324, 4, 12323, 4, 12322, 4, 12352, 4, 12344};
        /**
         * Scratch buffer shared by every findConfigAttrib call on this chooser; each lookup
         * overwrites it.
         */
        public int[] mValue = new int[1];
        public int mRedSize;
        public int mGreenSize;
        public int mBlueSize;
        public int mAlphaSize;
        public int mDepthSize;
        public int mStencilSize;

        public EglConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
            mRedSize = redSize;
            mGreenSize = greenSize;
            mBlueSize = blueSize;
            mAlphaSize = alphaSize;
            mDepthSize = depthSize;
            mStencilSize = stencilSize;
        }

        /**
         * Returns the first config with enough depth and stencil and exactly the requested color sizes, or null.
         */
        public EGLConfig chooseMatchingConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
            // Depth and stencil are minimums, while red, green, blue and alpha must be equal to
            // the request; for example, with 5-6-5-0 and depth 16, an 8-8-8-8 config with depth 24
            // is logged and skipped, and a 5-6-5-0 config with depth 24 is returned.
            for (EGLConfig config : configs) {
                int depth = findConfigAttrib(egl, display, config, 12325, 0);
                int stencil = findConfigAttrib(egl, display, config, 12326, 0);
                if (depth >= mDepthSize && stencil >= mStencilSize) {
                    int r = findConfigAttrib(egl, display, config, 12324, 0);
                    int g = findConfigAttrib(egl, display, config, 12323, 0);
                    int b = findConfigAttrib(egl, display, config, 12322, 0);
                    int a = findConfigAttrib(egl, display, config, 12321, 0);
                    if (r == mRedSize && g == mGreenSize && b == mBlueSize && a == mAlphaSize) {
                        return config;
                    }
                    // Only configs that passed the depth and stencil test reach this log, so
                    // configs with too little depth are skipped without a trace.
                    LogUtil.i("[XmGlView]chooseConfig: ignore config {r:" + r + ", g:" + g + ", b:" + b + ", a:" + a
                            + ", depth:" + depth + ", stencil:" + stencil + ", vendor:" + findConfigAttrib(egl, display, config, 7936, 0)
                            + ", version:" + findConfigAttrib(egl, display, config, 7938, 0) + "}");
                }
            }
            return null;
        }

        public final int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
            // If the attribute can't be read, defaultValue is returned and mValue keeps whatever
            // it held before.
            if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
                return mValue[0];
            }
            return defaultValue;
        }

        public String describeConfig(EGL10 egl, EGLDisplay display, EGLConfig config) {
            if (config == null) {
                return "null";
            }
            // attributes and names are parallel and the loop bound is 8, so the output reads like
            // "{depth=16, stencil=0, R=5, ...}" and all three must change together.
            int[] attributes = {12325, 12326, 12324, 12323, 12322, 12321, 7936, 7938};
            String[] names = {"depth", "stencil", "R", "G", "B", "A", "vendor", "version"};
            StringBuilder builder = new StringBuilder("{");
            for (int i = 0; i < 8; i++) {
                int value = findConfigAttrib(egl, display, config, attributes[i], 0);
                builder.append(names[i]);
                builder.append("=");
                builder.append(value);
                if (i < 7) {
                    builder.append(", ");
                }
            }
            return builder.append("}").toString();
        }

        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            int[] numConfigs = new int[1];
            // First pass passes a null array only to learn how many configs match configAttribs;
            // the second pass fills an array of exactly that size.
            egl.eglChooseConfig(display, configAttribs, null, 0, numConfigs);
            int count = numConfigs[0];
            // No config at all is the one case that fails outright; otherwise some config is
            // always returned.
            if (count <= 0) {
                throw new IllegalArgumentException("No configs match configSpec");
            }
            EGLConfig[] configs = new EGLConfig[count];
            egl.eglChooseConfig(display, configAttribs, configs, count, numConfigs);
            // Logs each attribute that can't be read on every candidate before any matching is
            // done.
            checkConfigs(egl, display, configs);
            EGLConfig config = chooseMatchingConfig(egl, display, configs);
            String param = "{r:" + mRedSize + ", g:" + mGreenSize + ", b:" + mBlueSize + ", a:" + mAlphaSize
                    + ", depth:" + mDepthSize + ", stencil:" + mStencilSize + "}";
            // With no exact match the first config EGL returned is used, and the error logs show
            // both what was asked for and what was taken.
            if (config == null) {
                config = configs[0];
                LogUtil.e("[XmGlView]chooseConfig choose param " + param + ", but no config match");
                LogUtil.e("[XmGlView]chooseConfig no config match use the first, eglConfig:" + describeConfig(egl, display, config));
            } else {
                LogUtil.i("[XmGlView]chooseConfig choose param " + param);
                LogUtil.i("[XmGlView]chooseConfig matched eglConfig:" + describeConfig(egl, display, config));
            }
            if (config == null) {
                throw new IllegalArgumentException("config not found, num:" + numConfigs);
            }
            return config;
        }

        /**
         * Logs every attribute of the config that cannot be read.
         */
        public final void checkConfig(EGL10 egl, EGLDisplay display, EGLConfig config) {
            // attributes and names are paired by index and the loop runs to 33, so adding or
            // removing one entry means changing both arrays and the bound.
            int[] attributes = {12320, 12321, 12322, 12323, 12324, 12325, 12326, 12327, 12328, 12329, 12330, 12331, 12332,
                    12333, 12334, 12335, 12336, 12337, 12338, 12339, 12340, 12343, 12342, 12341, 12345, 12346, 12347,
                    12348, 12349, 12350, 12351, 12352, 12354};
            String[] names = {"EGL_BUFFER_SIZE", "EGL_ALPHA_SIZE", "EGL_BLUE_SIZE", "EGL_GREEN_SIZE", "EGL_RED_SIZE",
                    "EGL_DEPTH_SIZE", "EGL_STENCIL_SIZE", "EGL_CONFIG_CAVEAT", "EGL_CONFIG_ID", "EGL_LEVEL",
                    "EGL_MAX_PBUFFER_HEIGHT", "EGL_MAX_PBUFFER_PIXELS", "EGL_MAX_PBUFFER_WIDTH",
                    "EGL_NATIVE_RENDERABLE", "EGL_NATIVE_VISUAL_ID", "EGL_NATIVE_VISUAL_TYPE",
                    "EGL_PRESERVED_RESOURCES", "EGL_SAMPLES", "EGL_SAMPLE_BUFFERS", "EGL_SURFACE_TYPE",
                    "EGL_TRANSPARENT_TYPE", "EGL_TRANSPARENT_RED_VALUE", "EGL_TRANSPARENT_GREEN_VALUE",
                    "EGL_TRANSPARENT_BLUE_VALUE", "EGL_BIND_TO_TEXTURE_RGB", "EGL_BIND_TO_TEXTURE_RGBA",
                    "EGL_MIN_SWAP_INTERVAL", "EGL_MAX_SWAP_INTERVAL", "EGL_LUMINANCE_SIZE", "EGL_ALPHA_MASK_SIZE",
                    "EGL_COLOR_BUFFER_TYPE", "EGL_RENDERABLE_TYPE", "EGL_CONFORMANT"};
            int[] value = new int[1];
            for (int i = 0; i < 33; i++) {
                int attribute = attributes[i];
                String name = names[i];
                if (!egl.eglGetConfigAttrib(display, config, attribute, value)) {
                    LogUtil.w("[XmGlView]eglGetConfigAttrib {" + name + ": " + value[0] + "} failed.");
                    // Clears the error left by the failed query so it isn't reported against the
                    // next EGL call.
                    while (egl.eglGetError() != EGL10.EGL_SUCCESS) {
                    }
                }
            }
        }

        public final void checkConfigs(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
            for (EGLConfig config : configs) {
                checkConfig(egl, display, config);
            }
        }
    }

    public static class EglWindowSurfaceFactory implements EGLWindowSurfaceFactory {

        public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
            EGLSurface result = null;
            try {
                // An IllegalArgumentException from EGL is swallowed and null is returned, leaving
                // the caller to deal with the missing surface.
                result = egl.eglCreateWindowSurface(display, config, nativeWindow, windowSurfaceAttribs);
            } catch (IllegalArgumentException e) {
            }
            return result;
        }

        public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
            egl.eglDestroySurface(display, surface);
        }

        /**
         * Requests rendering into the back buffer; the list is terminated by EGL_NONE.
         */
        public static int[] windowSurfaceAttribs =
                {EGL14.EGL_RENDER_BUFFER, EGL14.EGL_BACK_BUFFER, EGL10.EGL_NONE
                };
    }

    /**
     * Native callback [internal usage only]
     */
    @Override
    public void onGlOriginRegion() {
        Logger2.log(TAG, "XmGlView=====onGlOriginRegion=====");
        // Native code reports region events here and they are passed on to the listener unchanged;
        // with no listener set they are dropped.
        if (mGlRegionLis != null) {
            mGlRegionLis.onGlOriginRegion();
        }
    }

    @Override
    public void onGlRegionSize(int width, int height) {
        if (mGlRegionLis != null) {
            mGlRegionLis.onGlRegionSize(width, height);
        }
    }

    @Override
    public void onGlRegionChange(int region, int beginx, int beginy, int[] width, int[] height, float[] angleh, float[] anglev) {
        if (mGlRegionLis != null) {
            mGlRegionLis.onGlRegionChange(region, beginx, beginy, width, height, angleh, anglev);
        }
    }

    @Override
    public void onImagePlayed(boolean bFirst) {

        Logger2.debug("OnPTzplay", "====onImagePlayed====");
        if (mPtzPlayedLis != null) {
            mPtzPlayedLis.onImagePlayed(bFirst);
        }
    }


    @Override
    public void OnLensRotate(float angle) {
        if (mGlLensRotateChangeListener != null)
            mGlLensRotateChangeListener.OnLensRotate(angle);
    }

    @Override
    public void onZoomChange(float z) {
        LogUtil.i("[XmGlView]GLView onZoomChange z:" + z);
        if (mGlZoomChangeListener != null) {
            mGlZoomChangeListener.onZoomChange(z);
        }

    }

    @Override
    public void onPTZMoveTo(Xm3DPoint pos) {
        LogUtil.i("[XmGlView]XMgLVIEW===onPTZMoveTo=== " + Logger2.trace());

        // Only one turn is added, so -30 becomes 330 but -400 becomes -40; the caller's point is
        // changed in place.
        if (pos.getX() < 0) pos.setX(pos.getX() + 360);
        // For a cylinder device that has the vertical-screen feature on this camera, the tilt is
        // forced to 0 so only horizontal movement reaches the listener.
        if (mDeviceType == Device_Cylinder &&
                XmSysManager.getInstance().xmCheckFeature(XmFeatureAction.Feature_Vertical_Screen_H, mCameraId)) {
            pos.setY(0);
        }
        if (mPtzCtrlLis != null)
            mPtzCtrlLis.onPTZMoveTo(pos);
    }

    private static final int Device_Cylinder = 2;

    @Override
    public void onPTZMoveBy(Xm3DPoint pos) {
        if (mDeviceType == Device_Cylinder &&
                XmSysManager.getInstance().xmCheckFeature(XmFeatureAction.Feature_Vertical_Screen_H, mCameraId)) {
            pos.setY(0);
        }
        if (mPtzCtrlLis != null)
            mPtzCtrlLis.onPTZMoveBy(pos);
    }

    @Override
    public void onPTZVideo(Xm3DPoint pos) {
        if (mPtzPositionLis != null) {
            mPtzPositionLis.onPtzVideoPosition(pos);
        }
    }

    @Override
    public void onGlModelEnable(boolean enable) {
        if (mGlModelLis != null)
            mGlModelLis.onGlModelEnable(enable);
    }

    @Override
    public void aLittleTouchMove() {
        // Synthesizes a short one-finger drag so native code sees a touch move without the user
        // touching the screen.
        int nFingerCount = 1;
        int[] x = new int[nFingerCount];
        int[] y = new int[nFingerCount];
        int[] h = new int[nFingerCount];
        int[] w = new int[nFingerCount];

        // The finger starts at the view center, and the view's width and height go into every
        // call, as in onTouchEvent.
        x[0] = (getWidth() / 2);
        y[0] = (getHeight() / 2);
        h[0] = (getWidth());
        w[0] = (getHeight());

        // The first call marks the start and the next comes 100 ms later at +20 px; ten more steps
        // of +5 px at 20 ms follow, so the finger ends 70 px right of center after about 300 ms of
        // blocking the calling thread.
        xmPatternCtrlFinger(0, x, y, h, w, nFingerCount);
        x[0] += 20;
        try {
            Thread.sleep(100);
        } catch (Exception e) {

        }
        xmPatternCtrlFinger(0, x, y, h, w, nFingerCount);

        for (int i = 0; i < 10; i++) {
            x[0] += 5;
            try {
                Thread.sleep(20);
            } catch (Exception e) {

            }
            xmPatternCtrlFinger(0, x, y, h, w, nFingerCount);
        }
    }

    @Override
    public boolean setAngle(long h, long v) {
        Logger2.debug("TESTAPI", ">>setAngle:" + h + " " + v);
        return xmSetAngle(h, v);
    }

    /**
     * GL to specify the location, repeated once the next frame is drawn
     *
     * @return Whether it was successful
     */
    @Override
    public boolean gotoGlRegion(int x, int y) {
        // Any existing draw listener is replaced; the new one removes itself before repeating the
        // move, so the move happens once now and once more after the next drawn frame.
        mRender.setDrawListener(new GlRenderer.DrawListener() {
            @Override
            public void onFrameDrawn() {
                mRender.setDrawListener(null);
                xmGotoGlRegion(x, y);
            }
        });
        // Only the result of the immediate call is returned; the result of the repeat after the
        // frame is ignored.
        return xmGotoGlRegion(x, y);
    }

    /**
     * Time set the x of the OSD
     */
    @Override
    public boolean setTimeOffinchX(String value) {
        return xmSetTimeOffinchX(value);
    }

    /**
     * Time set the y of the OSD
     */
    @Override
    public boolean setTimeOffinchY(String value) {
        return xmSetTimeOffinchY(value);
    }


    /**
     * Clear the screen
     */
    @Override
    public void clearImg() {
        requestRender();
    }

    /**
     * Shows or hides the band, passing whether the screen is in portrait
     */
    @Override
    public void showBand(boolean isAngle) {
        Logger2.log(TAG, "XmGlView=====showBand=====");
        // The second argument is true only when the current configuration is portrait.
        xmShowBand(isAngle, getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * Set the ptz control [internal call]
     *
     * @param turnEnable: true activation, false deactivation
     */
    @Override
    public void setPTZCtrlEnable(boolean turnEnable) {
        xmNativeSetPTZCtrlEnable(turnEnable);
    }

    /**
     * Set ptz panoramic control [internal call]
     *
     * @param mPTZPanoEnable: true activation, false deactivation
     */
    @Override
    public void setPTZPanoEnable(boolean mPTZPanoEnable) {
        Logger2.debug("PanoEnable", "--------setPTZPanoEnable-----" + mPTZPanoEnable + " " + Logger2.trace());
        xmNativeSetPTZPanoEnable(mPTZPanoEnable);
    }

    /**
     * Set the perspective
     */
    @Override
    public boolean setSwitchPerspect(boolean bFalish) {
        return xmSetSwitchPerspect(bFalish);
    }

    /**
     * Requests a mode switch, clamped to 0-4; it is applied on the next render callback
     */

    @Override
    public boolean switchMode(int mode) {
        // Clamps the mode into 0..4, so -3 becomes 0 and 7 becomes 4; nothing changes until
        // effectModeChange runs on the next rebuild, and the method always returns true.
        if (mode <= 0) {
            mode = 0;
        } else if (mode >= 4) {
            mode = 4;
        }
        mNextEffectMode = mode;
        return true;
    }

    @Override
    public boolean switchMode() {
        // -2 queues a switch to native mode -1, which effectModeChange performs once and then
        // clears.
        mNextEffectMode = -2;
        return true;

    }

    @Override
    public int getCurSwitchMode() {
        return xmEffectMode();
    }

    @Override
    public void transExpand() {
        xmGlReset();
    }

    /**
     * Set the origin set at the current position; the channel mask is always 28
     */
    @Override
    public boolean setPtzGuardMark(String method, int value, int channelMask) {
        // The channelMask argument is not used; the fixed mask is made from bits 2, 3 and 4.
        return xmNativeSetPtzGuardMark(method, value, 1 << 2 | 1 << 3 | 1 << 4);
    }

    /**
     * Empty origin position
     */
    @Override
    public boolean clearPtzGuardMark() {
        return xmNativeClearPtzGuardMark();
    }

    /**
     * Axis rotation
     *
     * @return Whether it was successful
     */
    @Override
    public boolean axisHorOffset(int angle) {
        return xmAxisHorOffset(angle);
    }

    @Override
    public String getPanoPosiPan() {
        LogUtil.i("[XmGlView]GLView -> getPanoPosiPan");
        return xmgetPanoPosiPan();
    }

    @Override
    public String getPanoPosiTilt() {
        return xmgetPanoPosiTilt();
    }

    /**
     * Set camera id
     */
    @Override
    public void setCameraId(int mCameraId) {
        this.mCameraId = mCameraId;
    }

    /**
     * Set device type
     */
    @Override
    public void setDeviceType(int mDeviceType) {
        this.mDeviceType = mDeviceType;
    }

    /**
     * Enables or disables camera zoom
     *
     * @return whether it was successful
     */
    @Override
    public boolean SetCamZoomEnable(boolean Enable) {
        return xmSetCamZoomEnable(Enable);
    }

    /**
     * Returns the renderer
     */

    @Override
    public DecoderRenderer getRender() {
        return mRender;
    }

    /**
     * Created in a field initializer because init and the constructor need it before the
     * constructor body goes on.
     */
    GlRenderer mRender = new GlRenderer(getContext(), this);
    private GlRenderer.RenderListener mRenderLife = new GlRenderer.RenderListener() {
        @Override
        public void onRebuild() {
            effectModeChange();
        }

        @Override
        public void onFrameRendered() {
        }
    };

    /**
     * Pending switch: -1 means none, -2 means switch to -1, and 0..4 means switch to that mode; it
     * is set by switchMode and read in effectModeChange.
     */
    private int mNextEffectMode = -1;

    private void effectModeChange() {
        int curmode = getCurSwitchMode();
        // When initRenderBeforePlay has been called and native code still reports mode -1, the
        // whole switch waits, and the flag stays set until a rebuild sees some other mode.
        if (isRenderBeforePlay && curmode == -1)
            //在第一种情况一次面板渲染，需要等待
            return;
        isRenderBeforePlay = false;

        if (mNextEffectMode == -2) {  // 下次切换-1
            xmWitchModel(-1);
            mNextEffectMode = -1;
        } else if (mNextEffectMode == -1) {  // 表示没有下次切换模式
        } else if (mNextEffectMode > -1 && mNextEffectMode <= 4) {  //指定特定的视图

            // Native code is called only if the mode differs; for example, with mode 3 pending and
            // mode 1 current, xmWitchModel(3) runs.
            if (curmode != mNextEffectMode) {
                xmWitchModel(mNextEffectMode);
            }
            // The request is cleared only when native code now reports the target; otherwise the
            // same mode is tried again on the next rebuild.
            if (getCurSwitchMode() == mNextEffectMode) {
                mNextEffectMode = -1;
            }
        }
    }

    @Override
    public void setLifeDelegate(LifeDelegate lis, Object userData) {
        mLifeDelegate = lis;
        mDelegateUserdata = userData;
    }

    @Override
    public boolean isAction() {
        return mIsAction;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass and the gesture detector see every event, including the small moves that
        // are dropped below.
        super.onTouchEvent(event);
        detector.onTouchEvent(event);

        int nWidth = getWidth(),
                nHeight = getHeight(),

                nPointCount = event.getPointerCount(),
                act = event.getAction(),
                nAction = act & MotionEvent.ACTION_MASK;
        boolean bIsAction = false;
        // Pointers beyond nFingerMaxCount are left out, so with three fingers down only the first
        // two are sent.
        if (nPointCount > nFingerMaxCount) {
            nPointCount = nFingerMaxCount;
        }

        int[] x_n = new int[nPointCount],
                y_n = new int[nPointCount],
                h_n = new int[nPointCount],
                w_n = new int[nPointCount];
        // number of points passed to native, 0 when the event is not an action
        int nFingerCount = 0;

        switch (nAction) {
            // A new touch records the start point that the move threshold is measured from.
            case MotionEvent.ACTION_DOWN:
                bIsAction = true;
                downPosX = event.getX();
                downPosY = event.getY();
                mPrePosX = event.getX();
                mPrePosY = event.getY();
                Logger2.debug("TouchAction", "wid " + nWidth + " hei " + nHeight + " " + downPosX + " " + downPosY);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                bIsAction = true;
                break;
            // bIsAction stays false, so native code gets a count of 0 and isAction() becomes
            // false.
            case MotionEvent.ACTION_UP:

                break;
            case MotionEvent.ACTION_MOVE: {
                // A single-finger move within 20 px of the down point on both axes returns early,
                // without updating mIsAction or calling native code; for example, from (100,100) a
                // move to (115,90) is ignored and one to (125,100) is sent.
                float curX = event.getX();
                float curY = event.getY();
                //in thresold value, ignore this motion
                if (event.getPointerCount() == 1 && Math.abs(curX - downPosX) <= MinPosThresold && Math.abs(curY - downPosY) <= MinPosThresold)
                    return true;
                mPrePosX = event.getX();
                mPrePosY = event.getY();

                bIsAction = true;

            }
            break;
        }

        // Also false for any action not listed in the switch, such as a cancel, which likewise
        // sends a count of 0.
        mIsAction = bIsAction;

        if (bIsAction) {
            x_n = new int[nPointCount];
            y_n = new int[nPointCount];
            h_n = new int[nPointCount];
            w_n = new int[nPointCount];

            // Each point carries its truncated coordinates together with the view's full width and
            // height.
            for (int i = 0; i < nPointCount; ++i) {
                float a = event.getX(i), b = event.getY(i);
                x_n[i] = (int) a;
                y_n[i] = (int) b;
                h_n[i] = nWidth;
                w_n[i] = nHeight;
                Logger2.log("GLView", "x:" + a + ", y:" + b + ", width:" + nWidth + ", height;" + nHeight);
            }
            nFingerCount = nPointCount;
        }
        LogUtil.i("[XmGlView]GLView xmPatternCtrlFinger pointCount:" + nFingerCount);
        // Runs for every event that gets this far, passing a count of 0 when the event is not an
        // action, so native code is told when touching stops.
        xmPatternCtrlFinger(0, x_n, y_n, h_n, w_n, nFingerCount);

        postInvalidate();
        return true;
    }


    @Override
    public void onDestory() {
        Logger2.log("XmGlView", "XmGlView=====onDestory=====");
        // The delegate is told first, then the renderer's surfaces are destroyed and three
        // listeners are cleared; the other listeners stay set.
        if (mLifeDelegate != null)
            mLifeDelegate.onDestroy(mDelegateUserdata);
        mRender.destroySurfaces();
        mGlRegionLis = null;
        mPtzCtrlLis = null;
        mPtzPlayedLis = null;
    }


    @Override
    public void onPause() {
        Logger2.log("XmGlView", "XmGlView=====onPause=====");
        // Renderer surfaces and the delegate are handled before super.onPause pauses the GL
        // thread.
        mRender.resetSurfaces();
        if (mLifeDelegate != null)
            mLifeDelegate.onPause(mDelegateUserdata);
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger2.log("XmGlView", "XmGlView=====onResume=====");
        // The GL thread resumes first, then the surfaces and the native registration are restored
        // before the delegate is told.
        super.onResume();
        mRender.resumeSurfaces();
        xmSetGlRegionChangeListener(this);
        if (mLifeDelegate != null)
            mLifeDelegate.onResume(mDelegateUserdata);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Logger2.log("XmGlView", "XmGlView=====surfaceChanged=====");
        super.surfaceChanged(holder, format, w, h);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger2.log("XmGlView", "XmGlView=====surfaceCreated=====");
        super.surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger2.log("XmGlView", "XmGlView=====surfaceDestroyed=====");
        super.surfaceDestroyed(holder);
    }


    @Override
    public void onTimeDisplay(Time time) {
        // The time from native code is handed to the renderer's isTimeValid; nothing is returned
        // to the caller.
        mRender.isTimeValid(time);
    }

    @Override
    public void initRenderBeforePlay() {
        // Makes the next mode switch wait until native code reports a mode other than -1;
        // effectModeChange clears it.
        isRenderBeforePlay = true;
    }

    @Override
    public DecoderGlView getRenderHoler() {
        return this;
    }

    @Override
    public void setOnGlLensRotateChangeListener(OnGlLensRotateChangeListener listener) {
        mGlLensRotateChangeListener = listener;
    }

    @Override
    public void setOnGlZoomChangeListener(OnGlZoomChangeListener listener) {
        mGlZoomChangeListener = listener;
    }

    @Override
    public void setOnGlRegionChangeListener(OnGlRegionChangeListener listener) {
        mGlRegionLis = listener;
    }

    @Override
    public void setOnPtzPositionListener(OnPtzPositionListener listener) {
        this.mPtzPositionLis = listener;
    }

    @Override
    public void setOnPtzCtrlListener(OnPtzCtrlListener listener) {
        mPtzCtrlLis = listener;
    }

    @Override
    public void setOnPtzPlayListener(OnImagePlayListener listener) {
        mPtzPlayedLis = listener;
    }

    @Override
    public void setOnGLModelEnableListener(OnGlModelEnableListener listener) {
        mGlModelLis = listener;
    }

    /**
     * Native Call
     */
    public native void xmSetGlRegionChangeListener(OnGLCtrlListener listener);

    public native boolean xmGotoGlRegion(int x, int y);

    /**
     * This class always passes 0 as retain and a finger count no larger than the array length.
     */
    public native boolean xmPatternCtrlFinger(int retain, int[] x, int[] y, int[] w, int[] h, int nFingerCount);

    public native boolean xmSetAngle(long h, long v);

    public native boolean xmNativeSetPTZPanoEnable(boolean mPTZPanoEnable);

    public native boolean xmNativeSetPTZCtrlEnable(boolean turnEnable);

    public native boolean xmSetTimeOffinchX(String value);

    public native boolean xmSetTimeOffinchY(String value);

    public native boolean xmShowBand(boolean isAngle, boolean isPro);

    public native boolean xmSetSwitchPerspect(boolean bFalish);

    public native boolean xmNativeSetPtzGuardMark(String method, int value, int channelMask);

    public native boolean xmNativeClearPtzGuardMark();

    public native boolean xmAxisHorOffset(int rotateAngle);

    public native String xmgetPanoPosiPan();

    public native String xmgetPanoPosiTilt();

    public native boolean xmSetCamZoomEnable(boolean Enable);

    public native void xmGlReset();

    /**
     * Used only by effectModeChange; its boolean result is not checked, because success is judged
     * by reading xmEffectMode afterwards.
     */
    public native boolean xmWitchModel(int mode);

    public native int xmEffectMode();
}

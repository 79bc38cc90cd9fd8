/*
 * Java side of a native GL renderer. The constructor creates the native object and finalize
 * destroys it; in between, the caller forwards the GL surface lifecycle and draw calls and reads
 * or sets texture ids and the draw mode through native methods.
 */
package com.nordaren.core.view.decoderView;

public class XmGLNative {

    /**
     * Held for native code; it is not read or written by the Java code here.
     */
    private long mNativeObj = 0;

    public XmGLNative(float sensitivity, boolean deflate) {
        // The native object must exist before any other native method here is called.
        nativeCreate( sensitivity, deflate);

    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        // Releases the native object when the instance is collected; there is no explicit destroy
        // call in this class.
        nativeDestroy();
    }

    //onSurfaceChange
    public native boolean onSurfaceChange(int wid,int hei);

    //onSurfaceCreate
    public native boolean onSurfaceCreate(float scaleRatio);

    //onSurfaceDestory
    public native boolean onSurfaceDestory();

    //onDrawFrame
    public native int onDrawFrame(float scaleRatio);


    /**
     * The before and after hooks bracket onDrawFrame within one frame.
     */
    public native void onBeforeDrawFrame();

    public native void onAfterDrawFrame();

    public native int getStreamTextureId(boolean isMainSurface);

    public native void  setStreamTextureId(int texId);

    public native int  get2DTextureId();

    public native int  getPanoTextureId();

    public native int  getTimeTextureId();

    public native int  getBorderTextureId();

    public native void rebuildYUVTextureId();

    public native int  getDrawMode();

    public native void setDrawMode(int mode);

    public native void setTimeboardDrawable( boolean enable);

    public native void nativeCreate(float sensitivity, boolean deflate);

    public native void nativeDestroy();
}

/*
 * A SurfaceTexture that mostly forwards to the platform class and adds three guards. release runs
 * the parent release at most once, updateTexImage prints and swallows exceptions instead of
 * throwing them, and finalize prints anything the parent finalizer throws.
 */
package com.nordaren.core.view.decoderView;

import android.graphics.SurfaceTexture;
import android.os.Handler;

public class ExternalTexture extends SurfaceTexture {
    public ExternalTexture(int texName) {
        super(texName);
    }

    @Override
    public void attachToGLContext(int texName) {
        super.attachToGLContext(texName);
    }

    @Override
    public void detachFromGLContext() {
        super.detachFromGLContext();
    }

    @Override
    public void finalize() throws Throwable {
        // An error from the parent finalizer is printed and not propagated.
        try{
            super.finalize();
        }catch (Throwable e){
            e.printStackTrace();
        }

    }

    @Override
    public long getTimestamp() {
        return super.getTimestamp();
    }

    @Override
    public void getTransformMatrix(float[] mtx) {
        super.getTransformMatrix(mtx);
    }

    public boolean released = false;

    @Override
    public void release() {
        // Once the released flag is set, repeated calls return without reaching the parent; the
        // flag is public, so callers can check it.
        if (released) {
            return;
        }
        released = true;
        super.release();
    }

    @Override
    public void releaseTexImage() {
        super.releaseTexImage();
    }

    @Override
    public void setDefaultBufferSize(int width, int height) {
        super.setDefaultBufferSize(width, height);
    }

    @Override
    public void setOnFrameAvailableListener(OnFrameAvailableListener listener) {
        super.setOnFrameAvailableListener(listener);
    }

    @Override
    public void updateTexImage() {
        // Exceptions are printed and dropped, so callers never see this call fail.
        try{
            super.updateTexImage();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void setOnFrameAvailableListener(OnFrameAvailableListener listener, Handler handler) {
        super.setOnFrameAvailableListener(listener, handler);
    }

}

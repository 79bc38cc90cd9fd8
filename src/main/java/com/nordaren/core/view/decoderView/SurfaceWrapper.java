/*
 * Carries a decoder output Surface together with a ready flag and a release callback. GlRenderer
 * fires the callback and sets ready to true whenever it releases or replaces the underlying
 * SurfaceTexture, so a holder can stop using this surface.
 */
package com.nordaren.core.view.decoderView;

import android.view.Surface;

public class SurfaceWrapper{
    public SurfaceWrapper(Surface surface){
        this.surface = surface;
        this.ready = false;
    }

    public Surface surface;
    public boolean ready;

    public Surface getSurface(){return surface;}
    public boolean isReady(){return ready;}
    public void fireRelease(){
        if(this.releaseListener != null){
            releaseListener.onRelease();
        }
    }

    public interface ReleaseListener{
        void onRelease();
    }

    public ReleaseListener releaseListener;
    public void setReady(boolean ready){this.ready = ready;}

    public void setReleaseListener(ReleaseListener listener){
        releaseListener = listener;
    }
}

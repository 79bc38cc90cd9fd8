package com.nordaren.core.view.decoderView;

/**
 * Told whether the view's display modes can be switched.
 */
public interface OnGlModelEnableListener {
    /**
     * enable false means the view's display modes can't be switched now.
     */
    void onGlModelEnable(boolean enable);
}

package com.nordaren.core.view.decoderView;

/**
 * Told the view's zoom factor.
 */
public interface OnGlZoomChangeListener {
    /**
     * zoom is the view's zoom factor after the change.
     */
    void onZoomChange(float zoom);
}

package com.nordaren.core.view.decoderView;

/**
 * Told the lens rotation angle of the view.
 */
public interface OnGlLensRotateChangeListener {
    /**
     * Called with the view's new lens rotation angle.
     */
    void OnLensRotate(float angle);
}

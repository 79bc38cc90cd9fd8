package com.nordaren.core.view.decoderView;

/**
 * Told when the view has shown an image.
 */
public interface OnImagePlayListener {
    /**
     * first tells whether this is the first image the view has shown.
     */
    void onImagePlayed(boolean first);
}

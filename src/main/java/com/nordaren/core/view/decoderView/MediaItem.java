package com.nordaren.core.view.decoderView;

/**
 * A decode-state listener that tells its decode mode.
 */
public interface MediaItem extends DecodeStateListener {
    int getDecodeMode();
}

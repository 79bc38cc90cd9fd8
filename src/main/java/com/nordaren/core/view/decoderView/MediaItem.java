package com.nordaren.core.view.decoderView;

/**
 * A decode-state listener that exposes a position index.
 */
public interface MediaItem extends DecodeStateListener {
    int getIndex();
}

package com.nordaren.core.view.decoderView;

/**
 * A decode-state listener that tells its decode mode.
 */
public interface IFFmpegDecoder extends DecodeStateListener {
    /**
     * Returns the decoder's current decode mode as an int code.
     */
    int getDecodeMode();
}

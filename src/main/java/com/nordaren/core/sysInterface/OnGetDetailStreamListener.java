package com.nordaren.core.sysInterface;

/**
 * Details of the stream being received (state, frame rate, bit rate).
 */
public interface OnGetDetailStreamListener extends OnGetStreamListener {
    /**
     * Extends OnGetStreamListener, so implementers must also handle onGetStream.
     */
    void onGetDetailStream(int state, int fps, int kbps);
}

package com.nordaren.core.sysInterface;

/**
 * Bytes of stream data sent and received.
 */
public interface OnStreamCountListener {
    void onStreamCount(int out, int in);
}

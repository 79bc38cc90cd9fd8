package com.nordaren.core.sysInterface;

/**
 * Told when the first stream data arrives.
 */
public interface OnGetStreamListener {
    void onGetStream();
}

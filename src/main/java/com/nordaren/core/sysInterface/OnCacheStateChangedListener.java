package com.nordaren.core.sysInterface;

/**
 * Told that a cached setting of a device changed.
 */
public interface OnCacheStateChangedListener {
    void onCacheStateChanged(int cameraId);
}

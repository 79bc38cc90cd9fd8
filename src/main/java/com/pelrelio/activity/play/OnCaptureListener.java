package com.pelrelio.activity.play;

/**
 * Told when the user taps the snapshot button.
 */
public interface OnCaptureListener {
    /**
     * The host may ignore this, as V2DevicePlayActivity does while a snapshot is still pending.
     */
    void onCaptureRequested();
}

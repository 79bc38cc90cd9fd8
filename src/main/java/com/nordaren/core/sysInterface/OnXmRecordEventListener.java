package com.nordaren.core.sysInterface;

/**
 * Events of a running local recording.
 */
public interface OnXmRecordEventListener {
    /** The stream format changed, so the recording had to stop. */
    void onRecordFormatChange();
}

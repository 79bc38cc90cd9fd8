package com.pelrelio.activity.play;

/**
 * Told when the user taps the record button.
 */
public interface OnRecordListener {
    /**
     * The same request starts or stops recording; the host decides which.
     */
    void onRecordRequested();
}

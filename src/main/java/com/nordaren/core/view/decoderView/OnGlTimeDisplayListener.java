package com.nordaren.core.view.decoderView;

import android.text.format.Time;

/**
 * Told the time stamp drawn on the picture.
 */
public interface OnGlTimeDisplayListener {
    /**
     * The stamp arrives as an android.text.format.Time, not as milliseconds.
     */
    void onTimeDisplay(Time time);
}

package com.nordaren.core.sysInterface;

/**
 * Video and audio data rates (KB per period) of the stream being received.
 */
public interface OnStreamRateListener {
    void onStreamRate(long videoRate, long audioRate);
}

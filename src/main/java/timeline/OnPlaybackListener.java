package timeline;

/**
 * Told when the timeline's centre enters a recorded range, at startMs.
 */
public interface OnPlaybackListener {
    /**
     * startMs is where in the range the centre entered.
     */
    void onEnterPlayback(TimeRange range, long startMs);
}

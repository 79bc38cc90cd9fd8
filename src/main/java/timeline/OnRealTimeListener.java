package timeline;

/**
 * Told when the timeline's centre comes back to the present.
 */
public interface OnRealTimeListener {
    /**
     * Called when the centre reaches the present again.
     */
    void onEnterRealplay();
}

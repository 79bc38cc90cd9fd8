package timeline;

/**
 * Told when the timeline has drawn its first frame.
 */
public interface OnInitFinishListener {
    /**
     * Called after the timeline's first frame is drawn.
     */
    void onInitFinish();
}

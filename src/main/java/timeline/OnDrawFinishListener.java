package timeline;

/**
 * Told once the timeline has been laid out.
 */
public interface OnDrawFinishListener {
    /**
     * Called after layout, before or with the first drawing.
     */
    void onDrawFinish();
}

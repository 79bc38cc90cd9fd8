package timeline;

import android.text.format.Time;

/**
 * Told when the user starts and ends dragging the timeline, and the time it shows.
 */
public interface OnCtrlLifeListener {
    /**
     * Called when a drag starts; onCtrlEnd follows when it ends.
     */
    void onCtrlStart();
    void onCtrlEnd();
    void onTimeChanged(Time time);
}

package timeline;

import android.text.format.Time;

/**
 * Told the centre time once a scroll of the timeline has come to rest.
 */
public interface OnScrollToTimeEndListener {
    /**
     * Gets the time under the centre once scrolling stops.
     */
    void onScrollToTimeEnd(Time centerTime);
}

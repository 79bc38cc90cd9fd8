package timeline;

import android.text.format.Time;

/**
 * Told the span of a stretch of the timeline that holds no recording.
 */
public interface NoSignListener {
    /**
     * Gets the first and the last time of the empty stretch.
     */
    void onEnterNosignZone(Time begin, Time end);
}

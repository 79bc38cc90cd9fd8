package timeline;

import android.text.format.Time;

/**
 * Told when the timeline stops at a time with no file.
 */
public interface NoFileListener {
    /**
     * Gets the time at which the timeline stopped.
     */
    void onNoFileAt(Time time);
}

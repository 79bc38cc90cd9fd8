package timeline;

import android.text.format.Time;

/**
 * One span of the timeline; a null begin or end leaves that side open.
 */
public class TimeRange {
    public Time begin;
    public Time end;

    /**
     * Either bound may be null to leave that side open.
     */
    public TimeRange(Time begin, Time end) {
        this.begin = begin;
        this.end = end;
    }
}

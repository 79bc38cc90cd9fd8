package com.pelrelio.activity.play;

public class TimeRectRetryTask implements Runnable {

    public final TimeRectLoadListener owner;

    public TimeRectRetryTask(TimeRectLoadListener listener) {
        this.owner = listener;
    }

    @Override
    public void run() {
        // Repeats the same load, flagged as a retry
        XmTimeLineFragment.loadTimeRects(
                owner.timeline,
                owner.begin,
                owner.end,
                owner.files,
                owner.mode,
                owner.type,
                owner.option,
                true);
    }
}

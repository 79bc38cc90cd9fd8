package listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets through one click per interval, so a quick double tap acts once.
 * Subclasses override the one handler name they use; the others pass the click on.
 */
public abstract class ClickListener implements View.OnClickListener {
    public static final long INTERVAL_MS = 500;
    private long lastClick;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // A lastClick of 0 means no click yet. The interval runs from the last accepted click, on
        // a clock that wall-clock changes do not move. One instance on several views throttles
        // them together.
        if (lastClick != 0 && now - lastClick < INTERVAL_MS) {
            return;
        }
        lastClick = now;
        onThrottleClick(v);
    }

    /**
     * Each name hands on to the next; onClicked does nothing by default.
     */
    public void onThrottleClick(View v) { onSingleClick(v); }

    public void onSingleClick(View v) { onViewClick(v); }

    public void onViewClick(View v) { onClicked(v); }

    public void onClicked(View v) {
    }
}

package timeline;

import android.graphics.RectF;

/**
 * Told where the recorded range nearest the centre was drawn.
 */
public interface OnFirstRectDrawnListener {
    /**
     * Gets the drawn rectangle and the range it stands for.
     */
    boolean onFirstRectDrawn(RectF rect, TimeRange range);
}

/*
 * Adapts android.widget.OverScroller to the ScrollerApi contract; each override passes its
 * arguments unchanged to the single scroller built in the constructor and returns its result.
 */
package app.scroll;

import android.annotation.TargetApi;
import android.content.Context;
import android.widget.OverScroller;

/**
 * OverScroller was added in API level 9, and this annotation marks that level as the lowest the
 * class targets.
 */
@TargetApi(9)
public class FlingScroller extends ScrollerApi {

    public final OverScroller scroller;
    public boolean dirty = false;

    public FlingScroller(Context context) {
        scroller = new OverScroller(context);
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
    }

    @Override
    public void forceFinished(boolean finished) {
        scroller.forceFinished(finished);
    }

    @Override
    public int getCurrX() {
        return scroller.getCurrX();
    }

    @Override
    public int getCurrY() {
        return scroller.getCurrY();
    }

    @Override
    public boolean isFinished() {
        return scroller.isFinished();
    }

}

package app.scroll;

/**
 * The scroller calls that FlingScroller forwards to OverScroller.
 */
public abstract class ScrollerApi {

    /**
     * overX and overY are how far the fling may run past the min and max bounds.
     */
    public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY);

    public abstract void forceFinished(boolean finished);

    public abstract int getCurrX();

    public abstract int getCurrY();

    public abstract boolean isFinished();
}

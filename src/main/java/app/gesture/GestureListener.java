package app.gesture;

/**
 * TouchGestureDetector passes fling velocities negated: a finger moving right at 500 px/s arrives
 * as velocityX -500. onDrag deltas are in pixels since the last delivered position.
 */
public interface GestureListener {

    /**
     * @param dx
     *            - change in x
     * @param dy
     *            - change in y
     * @param scaleFactor
     *            - scale factor
     */
    void onScale(float dx, float dy, float scaleFactor);

    /**
     * The user is dragging.
     *
     * @param dx
     *            - x change in drag
     * @param dy
     *            - y change in drag
     */
    void onDrag(float dx, float dy);

    /**
     * The user has performed a fling gesture.
     *
     * @param startX
     *            - The X coordinate of the last touch event.
     * @param startY
     *            - The Y coordinate of the last touch event.
     * @param velocityX
     *            - The velocity of this fling measured in pixels per second along the x axis.
     * @param velocityY
     *            - The velocity of this fling measured in pixels per second along the y axis.
     */
    void onFling(float startX, float startY, float velocityX, float velocityY);
}

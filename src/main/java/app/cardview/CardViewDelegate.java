/*
 * Gives card implementations access to the view's background, corner-overlap flag, shadow padding
 * and minimum size.
 */
package app.cardview;

import android.graphics.drawable.Drawable;

public interface CardViewDelegate {

    Drawable getCardBackground();

    void setShadowPadding(int left, int top, int right, int bottom);

    void setCardBackground(Drawable drawable);

    boolean getPreventCornerOverlap();

    void setMinWidthHeightInternal(int width, int height);
}

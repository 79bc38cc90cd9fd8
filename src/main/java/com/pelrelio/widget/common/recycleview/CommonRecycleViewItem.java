/*
 * Horizontal scroll row that reveals a menu on a swipe and snaps open or shut when the touch ends.
 * onLayout sizes the single child so that its content part fills the view and the menu sits just
 * past the right edge. onTouchEvent then snaps the scroll to 0 or to menuWidth, and closed records
 * which way it last snapped.
 */
package com.pelrelio.widget.common.recycleview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class CommonRecycleViewItem extends HorizontalScrollView {
    public int menuWidth;
    public DisplayMetrics displayMetrics;
    public boolean closed =true;

    public CommonRecycleViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMetrics();
    }
    public CommonRecycleViewItem(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        initMetrics();
    }
    public final void initMetrics(){
        displayMetrics = getContext().getResources().getDisplayMetrics();
        // The open position is fixed at 200 dp (400 px at density 2) and is not taken from the
        // menu's measured width; dpToPx drops any fractional pixel.
        menuWidth = dpToPx(200);
    }
    public final int dpToPx(float dp) {
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                displayMetrics);
        return px;
    }
    public void close(){
        closed = true;
        this.smoothScrollTo(0, 0);
    }
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The child must be one LinearLayout holding a content LinearLayout and then a menu
        // LinearLayout; any other layout fails on these casts.
        LinearLayout rootLayout = (LinearLayout) this.getChildAt(0);
        LinearLayout container = (LinearLayout) rootLayout.getChildAt(0);
        LinearLayout delMenu = (LinearLayout) rootLayout.getChildAt(1);

        rootLayout.layout(rootLayout.getLeft(), rootLayout.getTop(),
                rootLayout.getLeft() + getMeasuredWidth()+delMenu.getMeasuredWidth(), rootLayout.getBottom());

        container.layout(container.getLeft(), container.getTop(),
                container.getLeft() + getMeasuredWidth(), container.getBottom());
        delMenu.layout(container.getLeft() + getMeasuredWidth(), container.getTop(),
                container.getLeft() + getMeasuredWidth()+delMenu.getMeasuredWidth(), container.getBottom());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN is consumed so that the later UP or CANCEL reaches this method; MOVE events go to
        // the scroll view's own handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            if (closed) {
                // From closed, more than 70 px of scroll opens the row. From open, scrolling below
                // menuWidth-70 closes it: with menuWidth 400, a release at 340 stays open and a
                // release at 320 closes.
                if (getScrollX() > 70) {
                    closed = false;
                    this.smoothScrollTo(menuWidth, 0);
                } else {
                    this.smoothScrollTo(0, 0);
                }
            } else {
                if (getScrollX() < (menuWidth - 70)) {
                    closed = true;
                    this.smoothScrollTo(0, 0);
                } else {
                    this.smoothScrollTo(menuWidth, 0);
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}

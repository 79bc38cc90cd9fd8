/*
 * ScrollView that replaces the height limit it is given with one derived from the screen height on
 * every measure pass.
 */
package com.pelrelio.widget.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // 设置ScrollView的最大高度为屏幕的一半
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int heightSpec = heightMeasureSpec;
        try {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            int screenHeight = dm.heightPixels;
            // The parent's height spec is replaced, not combined: a 2000 px tall display gives an
            // AT_MOST limit of 1000 px whatever the parent offered. If reading the display fails,
            // the original spec is used.
            heightSpec = MeasureSpec.makeMeasureSpec(screenHeight / 2, MeasureSpec.AT_MOST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onMeasure(widthMeasureSpec, heightSpec);
    }

}

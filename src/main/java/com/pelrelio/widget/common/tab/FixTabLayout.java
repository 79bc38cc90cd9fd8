/*
 * A FrameLayout subclass that adds no behaviour. Its only constructors take an AttributeSet, and
 * they pass the context, the attributes and an optional default style attribute straight to
 * FrameLayout.
 */
package com.pelrelio.widget.common.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FixTabLayout extends FrameLayout {

    public FixTabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FixTabLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

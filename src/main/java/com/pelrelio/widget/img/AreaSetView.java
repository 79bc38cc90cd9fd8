package com.pelrelio.widget.img;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The frame around the alarm area being set, shown while the area can be dragged. */
public class AreaSetView extends FrameLayout {
    public AreaSetView(Context context) {
        super(context);
    }

    public AreaSetView(Context context, AttributeSet attrs) {
        // This is the constructor used when the view is inflated from a layout file.
        super(context, attrs);
    }
}

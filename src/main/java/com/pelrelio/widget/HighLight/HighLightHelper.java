package com.pelrelio.widget.HighLight;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Finds where a view lies inside one of its ancestors.
 */
public class HighLightHelper {
    public final Activity activity;

    public HighLightHelper(Activity activity) {
        this.activity = activity;
    }

    /** The child's bounds in the parent's coordinates. */
    public Rect getLocationInParent(View parent, View child) {
        int[] p = new int[2];
        int[] c = new int[2];
        parent.getLocationInWindow(p);
        child.getLocationInWindow(c);
        // Both positions are window coordinates, so their difference is the child's offset. For
        // example, a child at (120, 300) inside a parent at (20, 100) gives left 100 and top 200.
        int left = c[0] - p[0];
        int top = c[1] - p[1];
        return new Rect(left, top, left + child.getWidth(), top + child.getHeight());
    }
}

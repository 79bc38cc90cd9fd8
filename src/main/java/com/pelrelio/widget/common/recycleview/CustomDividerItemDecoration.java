package com.pelrelio.widget.common.recycleview;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * The list divider of the app's RecyclerViews, in the given orientation.
 */
public class CustomDividerItemDecoration extends DividerItemDecoration {
    public CustomDividerItemDecoration(Context context, int orientation) {
        // The orientation is HORIZONTAL or VERTICAL from DividerItemDecoration.
        super(context, orientation);
    }
}

/*
 * The list operations the dismiss logic relies on: visible positions, attached children, header
 * count and smooth scrolling. It reaches the list only through these.
 */
package com.pelrelio.myview.listviewdeleteanimation;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ListViewAccessor {

    int getHeaderCount();

    void smoothScrollBy(final int itemCount, int duration);

    int getFirstVisiblePosition();

    int getLastVisiblePosition();

    int getPositionForView(@NonNull View view);

    @NonNull
    ViewGroup getListView();

    @Nullable
    View getChildAt(final int i);

    int getChildCount();
}

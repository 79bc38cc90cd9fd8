package com.pelrelio.myview.listviewdeleteanimation;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Helper methods for requesting things from ListViews
 */
public class ListViewHelper {
    /**
     * Finds the actual adapter position for this view in a list, accounting for
     * header views.
     */
    public static int getPositionInList(@NonNull ListViewAccessor listView, @NonNull View dismissView) {
        // Converts a ListView position to an adapter position, e.g. position 5 with 2 headers → 4.
        return listView.getPositionForView(dismissView) - listView.getHeaderCount();
    }


    @Nullable
    public static View findViewAtPosition(@NonNull ListViewAccessor listView, int position) {
        final int last = listView.getChildCount();
        View child = null;
        for (int i = 0; i < last && child == null; ++i) {
            View candidate = listView.getChildAt(i);
            if (candidate != null) {
                int matchingPosition = getPositionInList(listView, candidate);
                if (matchingPosition == position) {
                    child = candidate;
                }
            }
        }
        return child;
    }
}

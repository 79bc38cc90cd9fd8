package com.pelrelio.myview.listviewdeleteanimation;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

/**
 * Callback interface that the developer can use to control when dismisses
 * should happen.
 */
public interface DismissCallback<ItemType> {

    /**
     * Called upon a dismissal request.
     *
     * @param listView the originating list view.
     * @param dismissed an array of pairs containing the adapter position for each deleted item,
     * sorted in ascending position order.
     */
    public void onItemsDismissed(@NonNull ViewGroup listView,
                                 @NonNull FlingDismissListener.DismissItem<ItemType>[] dismissed);
}

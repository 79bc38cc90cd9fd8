// Stands in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which Maven Central does not serve.
package com.chad.library.adapter.base.entity;

/** An item whose view type the multi-type adapter reads. */
public interface MultiItemEntity {
    int getItemType();
}

/*
 * Generic base for lists with several item layouts. Each item reports its type through
 * MultiItemEntity, and subclasses implement convert to bind each item to its view holder.
 */
package com.pelrelio.widget.quick_recycle_adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public abstract class AdapterBaseMultiType<T extends MultiItemEntity, K extends BaseViewHolder> extends
        BaseMultiItemQuickAdapter<T, K> {
    public AdapterBaseMultiType(List<T> data) {
        super(data);
    }

    @Override
    public abstract void convert(K helper, T item) ;

}

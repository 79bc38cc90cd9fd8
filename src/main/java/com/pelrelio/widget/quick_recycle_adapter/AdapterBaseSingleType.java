/*
 * Base for single-type quick adapters. Its constructor passes 0 as the item layout resource id to
 * BaseQuickAdapter.
 */
package com.pelrelio.widget.quick_recycle_adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public abstract class AdapterBaseSingleType<T, K extends BaseViewHolder> extends
        BaseQuickAdapter<T, K> {
    protected AdapterBaseSingleType() {
        super(0);
    }

}

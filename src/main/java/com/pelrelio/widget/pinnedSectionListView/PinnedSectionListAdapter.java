package com.pelrelio.widget.pinnedSectionListView;

import com.pelrelio.widget.commonAdapter.BaseGroupItem;
import com.pelrelio.widget.commonAdapter.ItemListAdapter;

import java.util.List;

/**
 * An ItemListAdapter whose group rows are section headers that PinnedSectionListView keeps at the
 * top while their section scrolls.
 */
public abstract class PinnedSectionListAdapter<T extends BaseGroupItem> extends ItemListAdapter<T> {

    public PinnedSectionListAdapter(List<T> items, int itemLayoutId, int groupLayoutId) {
        super(items, itemLayoutId, groupLayoutId);
    }

    public abstract void bindSectionHeader(ItemListAdapter.ViewFinder viewFinder, T item);

    @Override
    public void bindGroupItem(ItemListAdapter.ViewFinder holder, T item) {
        bindSectionHeader(holder, item);
    }

    @Override
    public int getViewTypeCount() {
        // There are two view types so the ListView recycles headers and rows separately.
        // getItemViewType must stay within 0..1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Section headers are type 1 and ordinary rows are type 0.
        return isSection(position) ? 1 : 0;
    }

    public boolean isSection(int position) {
        // Only group items count as section headers.
        return getItem(position).getType() == BaseGroupItem.ItemType.Group;
    }
}

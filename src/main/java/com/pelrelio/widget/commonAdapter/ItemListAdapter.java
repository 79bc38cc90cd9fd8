/*
 * A ListView adapter over a mixed list of group headers and items, with one layout for headers and
 * one for items. getView picks the layout from each entry's type, obtains a view holder for a new
 * or recycled row, and hands it to the subclass's bindGroupItem or bindItem. Holders are found
 * again through a shared cache keyed by the row view's hash code. Each holder also caches its
 * child lookups by id.
 */
package com.pelrelio.widget.commonAdapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ItemListAdapter<T extends BaseGroupItem> extends BaseAdapter {


    /**
     * Stays null until the first getView call supplies a parent.
     */
    public Context context = null;

    public List<T> items;
    public int groupLayoutId;
    public int itemLayoutId;

    public ItemListAdapter(List<T> items, int itemLayoutId, int groupLayoutId) {
        this.items = items;
        this.itemLayoutId = itemLayoutId;
        this.groupLayoutId = groupLayoutId;
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers get view type 1 and items get 0. This is not ItemType.getValue, which gives the
        // reverse numbers. The list only passes back a convertView of the same type, so the
        // recycled view always comes from the matching layout.
        return items.get(position).getType() == BaseGroupItem.ItemType.Group ? 1 : 0;
    }

    /**
     * Maps a row view's hashCode to its holder. Entries are added whenever a holder is created and
     * are never removed.
     */
    public SparseArray<ItemViewHolder> holderCache = new SparseArray<>();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (context == null) {
            // Uses the application context of the first parent seen, which outlives any single
            // activity.
            context = parent.getContext().getApplicationContext();
        }

        ItemViewHolder holder = null;

        boolean isGroupType = items.get(position).getType() == BaseGroupItem.ItemType.Group;

        if (isGroupType) {
            //绑定组
            holder = ItemViewHolder.obtain(groupLayoutId, convertView, parent, holderCache);
            this.bindGroupItem(holder, items.get(position));
        } else {
            //绑定项
            holder = ItemViewHolder.obtain(itemLayoutId, convertView, parent, holderCache);
            this.bindItem(holder, items.get(position));
        }

        return ItemViewHolder.getRootView(holder);
    }

    public abstract void bindItem(ItemListAdapter.ViewFinder holder, T item);

    public abstract void bindGroupItem(ItemListAdapter.ViewFinder holder, T item);

    public static class ItemViewHolder implements ItemListAdapter.ViewFinder {
        public View itemView;
        public SparseArray<View> views;

        public ItemViewHolder(int layoutId, ViewGroup parent, SparseArray<ItemViewHolder> holderCache) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            views = new SparseArray<>();
            // obtain later uses this hash-code key to find the holder for a recycled convertView.
            holderCache.append(itemView.hashCode(), this);
        }

        public static View getRootView(ItemViewHolder holder) {
            return holder.itemView;
        }

        public static ItemViewHolder obtain(int layoutId, View convertView, ViewGroup parent, SparseArray<ItemViewHolder> holderCache) {
            if (convertView == null) {
                return new ItemViewHolder(layoutId, parent, holderCache);
            } else {
                // Returns null if no holder was registered under this view's hash code.
                return holderCache.get(convertView.hashCode());
            }
        }

        @Override
        public View findView(int viewId) {
            // A view that is found is cached per id, so later calls skip findViewById. An id that
            // resolves to null is stored as null and searched again on every call.
            View rtn = views.get(viewId);
            if (rtn == null) {
                rtn = itemView.findViewById(viewId);
                views.append(viewId, rtn);
            }
            return rtn;
        }
    }

    public interface ViewFinder {
        View findView(int viewId);
    }

}

/*
 * RecyclerView that shows a separate empty view in place of itself when its adapter has no items.
 * setAdapter moves a data observer from the old adapter to the new one. That observer, setAdapter
 * and setEmptyView all end in updateEmptyVisibility.
 */
package com.pelrelio.widget.common.recycleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class CommonRecycleView extends RecyclerView {

    public View emptyView;
    /**
     * Only full changes, insertions and removals trigger a refresh; moves and in-place item
     * changes leave visibility as it is.
     */
    public final AdapterDataObserver adapterObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            CommonRecycleView.refreshEmptyView(CommonRecycleView.this);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            CommonRecycleView.refreshEmptyView(CommonRecycleView.this);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            CommonRecycleView.refreshEmptyView(CommonRecycleView.this);
        }
    };

    public CommonRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static void refreshEmptyView(CommonRecycleView view){
        view.updateEmptyVisibility();
    }

    public final void updateEmptyVisibility() {
        // Nothing happens until both an empty view and an adapter are set, so they can be set in
        // either order. With zero items this list becomes GONE and the empty view VISIBLE;
        // otherwise it is the reverse.
        if (emptyView != null && getAdapter() != null) {
            boolean empty = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(empty ? VISIBLE : GONE);
            setVisibility(empty ? GONE : VISIBLE);
        }
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        // The observer is unregistered first so that the replaced adapter's changes can no longer
        // toggle visibility.
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(adapterObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver);
        }
        updateEmptyVisibility();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyVisibility();
    }
}

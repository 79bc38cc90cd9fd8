/*
 * Implements ListViewAccessor by passing each call straight to a wrapped ListView.
 */
package com.pelrelio.myview.listviewdeleteanimation;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ListViewAccessorImpl implements ListViewAccessor {

    @NonNull
    public final ListView listView;

    public ListViewAccessorImpl(@NonNull ListView listView) {
        this.listView = listView;
    }

    @Override
    public int getHeaderCount() {
        return listView.getHeaderViewsCount();
    }

    @Override
    public void smoothScrollBy(final int itemCount, int duration) {
        listView.smoothScrollBy(itemCount, duration);
    }

    @Override
    public int getFirstVisiblePosition() {
        return listView.getFirstVisiblePosition();
    }

    @Override
    public int getLastVisiblePosition() {
        return listView.getLastVisiblePosition();
    }

    @Override
    public int getPositionForView(@NonNull View view) {
        return listView.getPositionForView(view);
    }

    @Override
    @NonNull
    public ListView getListView() {
        return listView;
    }

    @Override
    @Nullable
    public View getChildAt(final int i) {
        return listView.getChildAt(i);
    }

    @Override
    public int getChildCount() {
        return listView.getChildCount();
    }
}

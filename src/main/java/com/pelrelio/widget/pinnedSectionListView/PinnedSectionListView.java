package com.pelrelio.widget.pinnedSectionListView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that draws the header of the section at the top of the list over the rows, so the
 * current section's header stays in view while its rows scroll.
 */
public class PinnedSectionListView extends ListView {
    public View pinnedView;
    public int pinnedPosition = -1;

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The header is drawn after the rows so it sits on top of them.
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof PinnedSectionListAdapter) || adapter.getCount() == 0) {
            return;
        }
        PinnedSectionListAdapter<?> sections = (PinnedSectionListAdapter<?>) adapter;
        int first = getFirstVisiblePosition();
        int section = first;
        // This walks back from the first visible row to the nearest header at or above it.
        while (section >= 0 && !sections.isSection(section)) {
            section--;
        }
        View firstChild = getChildAt(0);
        // Nothing is pinned when no header comes before the first row, or when that header is
        // itself first and fully visible.
        if (section < 0 || firstChild == null || (section == first && firstChild.getTop() >= 0)) {
            return;
        }
        // The pinned view is reused while the same section stays pinned. When the section changes,
        // it is rebuilt with the old view passed as convertView.
        if (pinnedView == null || pinnedPosition != section) {
            pinnedView = adapter.getView(section, pinnedView, this);
            pinnedPosition = section;
        }
        View header = pinnedView;
        // The width matches the list exactly, and the height is whatever the header wants.
        header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, getWidth(), header.getMeasuredHeight());
        int offset = 0;
        // The next section's header pushes the pinned one up as it arrives.
        for (int i = 1; i < getChildCount(); i++) {
            // first + i is the adapter position of child i.
            if (sections.isSection(first + i)) {
                // For example, a 40 px header and the next header at top 25 give an offset of -15.
                // The min with 0 keeps the header from moving down.
                offset = Math.min(0, getChildAt(i).getTop() - header.getMeasuredHeight());
                break;
            }
        }
        canvas.save();
        canvas.translate(0, offset);
        header.draw(canvas);
        canvas.restore();
    }
}

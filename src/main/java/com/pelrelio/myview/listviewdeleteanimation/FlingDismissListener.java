/*
 * Removes list items in batches through a DismissCallback, with animation. categorizeItems splits
 * a request three ways. Visible items start the base class slide and fade; items past the last
 * visible position are queued. Items above the first visible position trigger a scroll and, after
 * duration, a scroll back before being queued. After a slide, performDismiss collapses the row to
 * 1 px. flushPending waits until no slide or collapse is running, then restores the views and
 * passes every pending item, in ascending position order, to the callback in one array.
 */
package com.pelrelio.myview.listviewdeleteanimation;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

public class FlingDismissListener extends DismissListenerBase {

    /**
     * Pairs an adapter position with the removed item; the position is matched against the visible
     * range and used for sorting.
     */
    static public class DismissItem<DeleteItem> {
        public int position;
        public DeleteItem item;

        public DismissItem(int position, DeleteItem item) {
            this.position = position;
            this.item = item;
        }
    }

    @NonNull
    public final DismissCallback callback;
    /**
     * Collapses started by animateDismiss that have not ended yet; flushPending needs this to be
     * zero.
     */
    public int runningAnimations;
    /**
     * Rows whose collapse has started. On flush, resetView restores each one so the list can show
     * it again.
     */
    @NonNull
    final public Collection<View> pendingViews = new LinkedList<>();
    /**
     * Items waiting for the callback, added by animateDismiss and enqueueDismissal and emptied
     * only by flushPending.
     */
    @NonNull final public List<DismissItem> pendingItems = new LinkedList<>();
    /** The layout height each pending view had before its collapse, given back in resetView. */
    @NonNull final public Map<View, Integer> originalHeights = new HashMap<>();

    /**
     * The system short animation time. It sets the collapse length, the scroll length and the
     * delay before scrolling back.
     */
    final public long duration;

    /**
     * A no-argument Handler binds to the constructing thread's looper, so RestoreRunnable runs on
     * that thread.
     */
    @NonNull
    final public Handler handler = new Handler();

    /**
     * nothingVisible turns false when a visible item's slide starts and true again when the last
     * collapse ends. nothingAbove is false while a scroll for earlier items is pending. Queued
     * items flush at once only when both flags are true.
     */
    public boolean nothingVisible = true;
    public boolean nothingAbove = true;

    public FlingDismissListener(@NonNull ListViewAccessor accessor, @NonNull DismissCallback callback) {
        super(accessor);
        this.callback = callback;
        duration = accessor.getListView().getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    /**
     * The base class's animator listener calls this when a slide ends, after lowering
     * animatingCount. This chains the height collapse.
     */
    @Override
    public void performDismiss(@NonNull View view, DismissItem item) {
        animateDismiss(view, item);
    }

    /**
     * The height comes from originalHeights, which animateDismiss fills; flushPending calls this
     * before clearing that map.
     */
    @Override
    public void resetView(@NonNull View dismissView) {
        super.resetView(dismissView);

        final ViewGroup.LayoutParams param = dismissView.getLayoutParams();
        // The view, now opaque and back in place, gets its height back, so the list can show it
        // again for another item.
        param.height = originalHeights.get(dismissView);
        dismissView.setLayoutParams(param);
    }

    /**
     * Items are only appended here. If something is still animating or a scroll is pending, they
     * wait for the flushPending call made when the last collapse ends.
     */
    public void enqueueDismissal(List<DismissItem> items){
        pendingItems.addAll(items);
        if (nothingVisible && nothingAbove) {
            flushPending();
        }
    }

    public void handleItems(final List<DismissItem> items) {
        categorizeItems(items);
    }

    /**
     * 针对不在屏幕上的元素来先滚动到元素高度，再触发删除元素。
     */
    public final void scrollAndDelay(final List<DismissItem> items) {
        //这里用第一个屏幕上的view的高度来作为每个元素的高度
        final View firstView = ListViewHelper.findViewAtPosition(getAccessor(), getAccessor().getFirstVisiblePosition());
        // Returns without scrolling or posting the restore step when no child is found at the
        // first visible position.
        if (firstView == null) {
            return;
        }
        // UNSPECIFIED specs give the row's natural height, not one limited by the list.
        firstView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // For example, a 120 px row and 3 items give a 360 px scroll, which RestoreRunnable later
        // reverses.
        final int scrollDistance = (int)firstView.getMeasuredHeight() * items.size();
        getAccessor().smoothScrollBy(scrollDistance, (int)duration);
        // The restore is posted after the same duration given to the scroll.
        handler.postDelayed(new RestoreRunnable(scrollDistance, items), duration);
    }

    /**
     * Undoes the scrollAndDelay scroll and passes its items to enqueueDismissal.
     */
    public class RestoreRunnable implements Runnable {

        public List<FlingDismissListener.DismissItem> items;
        public int scrollDistance;

        public RestoreRunnable(int scrollDistance, List<FlingDismissListener.DismissItem> items) {
            this.scrollDistance = scrollDistance;
            this.items = items;
        }

        @Override
        public void run() {
            // nothingAbove is cleared before enqueueing, so the flush can happen now if no visible
            // item is still animating.
            getAccessor().smoothScrollBy(-scrollDistance, 1);
            nothingAbove = true;
            enqueueDismissal(items);
        }
    }

    @SuppressWarnings("unchecked")
    public void flushPending() {
        // Both this class's collapses and the base class's slides must be finished; otherwise the
        // batch waits for a later call.
        if (runningAnimations == 0 && getAnimatingCount() == 0) {
            //先重置缓存的view，再通过回调移除缓存的item
            resetViews(pendingViews);
            dispatchDismiss(pendingItems);
            // The callback received its own array, so clearing pendingItems afterwards does not
            // change what it got. Later items start a new batch.
            pendingViews.clear();
            pendingItems.clear();
            originalHeights.clear();
        }
    }

    /**
     * With positions 5 to 12 visible, item 7 starts its slide (or is queued if no child view
     * matches it), item 20 is queued, and item 2 goes to the scroll list.
     */
    public void categorizeItems(final List<FlingDismissListener.DismissItem> items) {
        final int first = getAccessor().getFirstVisiblePosition();
        final int last = getAccessor().getLastVisiblePosition();

        final List<FlingDismissListener.DismissItem> pendingList = new ArrayList<>();
        final List<FlingDismissListener.DismissItem> scrollList = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            final FlingDismissListener.DismissItem item = items.get(i);
            if (first <= item.position && item.position <= last) {
                // A true result means the slide started and the base class counted it in
                // animatingCount.
                boolean handleFlag = super.dismissItem(item);
                if (!handleFlag) {//如果没执行删除，那么将其添加到队列
                    pendingList.add(item);
                } else {
                    nothingVisible = false;
                }
            } else if(item.position > last){
                pendingList.add(item);
            } else {
                //那么只好先滚动到删除元素处，才能更新到列表
                nothingAbove = false;
                scrollList.add(item);
            }
        }
        // nothingAbove is already false here if any item was above the visible range, so
        // enqueueDismissal does not flush while that scroll is pending.
        if (pendingList.size() != 0) {
            enqueueDismissal(pendingList);
        }
        if (scrollList.size() != 0) {
            scrollAndDelay(scrollList);
        }
    }

    /**
     * 通过外部回调把队列中的item给删除
     */
    @SuppressWarnings("unchecked")
    public void dispatchDismiss(@NonNull List<DismissItem> items) {
        // An empty list makes no callback call.
        if (items.isEmpty()) return;
        // Sorts the list in place into ascending order; the comparator returns -1 for positions 3
        // and 8, so 3 comes first.
        Collections.sort(items, new FlingDismissListener.ReverseComparator());

        FlingDismissListener.DismissItem[] itemsForCB = new FlingDismissListener.DismissItem[items.size()];
        int i = 0;
        for (FlingDismissListener.DismissItem item : items) {
            itemsForCB[i++] = item;
        }

        this.callback.onItemsDismissed(getAccessor().getListView(), itemsForCB);
    }

    /**
     * 点击删除后的动效
     */
    public void animateDismiss(final View dismissView, final DismissItem pos) {
        // View, item and original height are recorded before the animation starts, so flushPending
        // and resetView can find them later.
        pendingViews.add(dismissView);
        pendingItems.add(pos);
        originalHeights.put(dismissView, dismissView.getLayoutParams().height);

        // Collapses from the current height down to 1 px; resetView later gives the height back.
        ValueAnimator animator = ValueAnimator.ofInt(dismissView.getHeight(), 1).setDuration(duration);
        //数值改变监听器，在这里设置view的高度
        animator.addUpdateListener(new HeightUpdateListener(dismissView));
        animator.addListener(new AnimationEndListener());
        animator.start();

        runningAnimations++;
    }

    public void resetViews(@NonNull Iterable<View> views) {
        for (View view : views) {
            resetView(view);
        }
    }


    /**
     * Runs when a collapse ends. The last collapse to end sets nothingVisible and tries to flush.
     */
    public class AnimationEndListener extends AnimatorListenerAdapter {

        @Override
        public void onAnimationEnd(@NonNull Animator animation) {
            runningAnimations--;
            if (runningAnimations == 0) {
                nothingVisible = true;
            }
            flushPending();
        }
    }

    public static final class ReverseComparator implements Comparator<FlingDismissListener.DismissItem>, Serializable {

        private ReverseComparator() {
        }

        @Override
        public int compare(FlingDismissListener.DismissItem a, FlingDismissListener.DismissItem b) {
            if (a.position < b.position) {
                return -1;
            } else if (a.position == b.position) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    /**
     * Writes each animated int into the layout height and reapplies the params, so the row shrinks
     * frame by frame down to 1 px.
     */
    public static class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @NonNull public final View view;

        public HeightUpdateListener(@NonNull View view) {
            this.view = view;
        }

        @Override
        public void onAnimationUpdate(@NonNull ValueAnimator animation) {
            final ViewGroup.LayoutParams param = view.getLayoutParams();
            param.height = (Integer) animation.getAnimatedValue();
            view.setLayoutParams(param);
        }
    }
}

package com.pelrelio.myview.listviewdeleteanimation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import androidx.annotation.NonNull;


/**
 * Base logic for touch or fling based dismissal.
 */
public abstract class DismissListenerBase {

    public final int touchSlop;
    public final int minFlingVelocity;
    public final int maxFlingVelocity;
    public final long animationDuration;

    // Fixed properties
    @NonNull final public ListViewAccessor accessor;

    // Transient properties
    public int animatingCount;
    public int swipeWidth = 1;
    public FlingDismissListener.DismissItem currentItem = null;
    public int pendingPosition = ListView.INVALID_POSITION;
    public boolean dismissEnabled = true;

    public DismissListenerBase(@NonNull ListViewAccessor accessor) {
        Context context = accessor.getListView().getContext();
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        // Scaled to 16× the platform minimum, e.g. 50 → 800 px/s.
        minFlingVelocity = 16 * vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animationDuration = accessor.getListView().getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.accessor = accessor;
    }


    /**
     * Returns true only when the item is visible and its row view exists; only then does it start
     * the slide/fade and count it in animatingCount. On false, the caller must queue the item
     * itself.
     */
    public boolean dismissItem(FlingDismissListener.DismissItem item) {
        //获取当前Listview中显示的第一个和最后一个item的position，判断DismissItem中记录的position是否可见
        final int first = accessor.getFirstVisiblePosition();
        final int last = accessor.getLastVisiblePosition();
        final int pos = item.position;
        if (first <= pos && pos <= last) {
            final View child = ListViewHelper.findViewAtPosition(accessor, pos);
            if (child == null) {
                return false;
            }
            animateView(child, item, true);
            animatingCount++;   // Number of things performDismiss() will need to do in their callbacks
            pendingPosition--;
            return true;
        }
        return false;

    }

    /**
     * Perform the actual dismissal, once all animations are complete.
     */
    public abstract void performDismiss(@NonNull View dismissView, FlingDismissListener.DismissItem token);

    /**
     * Slide and fade out the dismissing item.
     *
     * @param dismissView   View that is to be animated.
     * @param token  Item we're working with.
     * @param dismiss       If true, slide to the right, otherwise slide to the left.
     */
    public final void animateView(@NonNull final View dismissView,
                             final FlingDismissListener.DismissItem token,
                             final boolean dismiss) {
        // swipeWidth starts at 1 and is read from the list on first use, because width is 0 before
        // layout. It is re-read while it stays below 2.
        if (swipeWidth < 2) {
            swipeWidth = accessor.getListView().getWidth();
        }
        // The animation slides by one full list width: right when dismissing, left otherwise.
        float translate = dismiss ? swipeWidth : -swipeWidth;

        final View animationView = getAnimatedView(dismissView);
        ObjectAnimator transAnimator = ObjectAnimator.ofFloat(animationView, "translationX", translate);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(animationView, "alpha", 0);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(transAnimator, alphaAnimator);
        set.setDuration(animationDuration);
        // The listener holds the original row, not the animated view, so performDismiss receives
        // the row.
        final DismissAnimatorListener listener = new DismissAnimatorListener(dismissView, token);
        set.addListener(listener);

        set.start();
    }

    public int getAnimatingCount(){
        return animatingCount;
    }

    @NonNull
    public ListViewAccessor getAccessor() {
        return accessor;
    }

    public class DismissAnimatorListener extends AnimatorListenerAdapter {
        @NonNull public final View view;
        public FlingDismissListener.DismissItem item;

        public DismissAnimatorListener(@NonNull View view, FlingDismissListener.DismissItem item) {
            this.view = view;
            this.item = item;
        }

        @Override
        public void onAnimationEnd(@NonNull Animator animation) {
            // Decrementing first lets a subclass flush inside performDismiss see this animation as
            // finished.
            animatingCount--;
            performDismiss(view, item);
        }
    }

    /**
     * @return The view to be altered when animating this dismissal. Defaults to
     * the initial View, but others may want to override this to, say, make the background
     * color transparent.
     */
    @NonNull
    public View getAnimatedView(@NonNull View originalView) {
        return originalView;
    }

    public void resetView(@NonNull View dismissView) {
        // Undoes the slide/fade on the same view that getAnimatedView chose for animating.
        View view = getAnimatedView(dismissView);
        view.setAlpha(1f);
        view.setTranslationX(0);
    }
}

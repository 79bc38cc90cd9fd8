package com.pelrelio.widget.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-down-to-refresh container: a pull past the threshold shows the spinner and calls the
 * listener's onRefresh; the caller stops the spinner with setRefreshing(false).
 */
public class SuperSwipeRefreshLayout extends SwipeRefreshLayout {

    public interface OnPullRefreshListener {
        void onRefresh();

        default void onPullDistance(int distance) {
        }

        default void onPullEnable(boolean enable) {
        }

        default void onPullDistanceChanged(int distance) {
        }

        default void onPullStateChanged(boolean isPulling) {
        }
    }

    public SuperSwipeRefreshLayout(Context context) {
        super(context);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPullRefreshListener(final OnPullRefreshListener listener) {
        // Passing null removes the refresh listener.
        setOnRefreshListener(listener == null ? null : new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // This runs on the main thread. The spinner keeps turning until
                // setRefreshing(false).
                listener.onRefresh();
            }
        });
    }
}

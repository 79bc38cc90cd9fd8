/*
 * A ListView that stores its first visible position in firstVisiblePosition when scrolling comes
 * to rest or the screen state changes.
 */
package com.pelrelio.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class MyListView extends ListView {
    //用来存储listview当前画面的第一个item的position
    public int firstVisiblePosition;
    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every measure pass installs a new scroll listener. ListView keeps one OnScrollListener,
        // so this replaces any listener set on the view from outside.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //在onMeasure中，针对listview的滚动事件进行监听（滚动停止时，拿到Listview画面的第一个位置）
        this.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 0 is OnScrollListener.SCROLL_STATE_IDLE, so the position is taken only when the
                // list is at rest, not during touch scrolls or flings.
                if(scrollState == 0) {
                    //当listview停止滚动时，把当前画面的第一个子item的position赋值给firstVisiblePosition
                    firstVisiblePosition = getFirstVisiblePosition();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);

        //在listview画面可见状态发生变化时，获取listview当前画面的第一个item的position
        firstVisiblePosition = getFirstVisiblePosition();
    }
}

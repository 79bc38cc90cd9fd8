/*
 * Root layout of the play screen that records when a touch last passed through it, so other code
 * can read that time through getLastTouchTime.
 */
package com.pelrelio.activity.play;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 记录最后一次触摸时间
 */
public class PlayRootFrameLayout extends FrameLayout {
  /**
   * Starts at construction time, so before any touch the reported time is when the view was
   * created.
   */
  private long lastTouchTime = System.currentTimeMillis();

  public PlayRootFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public long getLastTouchTime() {
    return lastTouchTime;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Touches routed through this group to its children update the time here, and super's result
    // is returned unchanged, so the event is not consumed.
    lastTouchTime = System.currentTimeMillis();
    return super.onInterceptTouchEvent(ev);
  }

  public PlayRootFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int
      defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}

/*
 * RelativeLayout that scrolls its own content with a Scroller using accelerate-decelerate timing.
 * startScroll queues a scroll and invalidates; each draw pass calls computeScroll, which applies
 * the Scroller's current position with scrollTo and redraws until the Scroller finishes.
 */
package com.pelrelio.widget.myScrollView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class PwScrollView extends RelativeLayout {
	
	public Scroller scroller;
	


	public PwScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		scroller = new Scroller(context, new AccelerateDecelerateInterpolator());
		scroller.setFriction(10);
	}

	public PwScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		scroller = new Scroller(context, new AccelerateDecelerateInterpolator());
		scroller.setFriction(10);
	}
	

	/**
	 * Starts from the previous target rather than the current scroll position, so successive calls
	 * add up.
	 */
	public void startScroll(int distanceX, int distanceY) {
		scroller.startScroll(scroller.getFinalX(), scroller.getFinalY(),
				distanceX, distanceY);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			this.postInvalidate();
		}
		super.computeScroll();
	}

	/**
	 * Returns the target x, which can differ from getScrollX() mid-animation.
	 */
	public int getScrollerX() {
		return scroller.getFinalX();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

}

/*
 * Builds a pull-to-refresh list header whose inflated container starts at zero height and is grown
 * by setVisiableHeight. setState maps four states to arrow or spinner visibility, arrow flip
 * animations and hint text, and it skips calls that repeat the current state. The arrow animations
 * depend on the state before the call, so the stored state is updated last.
 */
package com.pelrelio.widget.pullSwipeMenuListview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrelio.R;

public class PullToRefreshListHeader extends LinearLayout
{

	public LinearLayout container;

	public ImageView arrowImage;

	public ProgressBar progressBar;

	public TextView hintTextView;

	public int state = STATE_NORMAL;

	public Animation rotateUpAnimation;
	public Animation rotateDownAnimation;

	public final int ROTATE_ANIMATION_DURATION = 180;

	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;
	public static final int STATE_PREPARE = 3;

	public PullToRefreshListHeader(Context context)
	{
		super(context);
		init(context);
	}

	public PullToRefreshListHeader(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}


	public final void init(Context context)
	{
		container = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.xlistview_header, null);
		// Height 0 keeps the header collapsed until setVisiableHeight enlarges it; bottom gravity
		// aligns the container to this layout's bottom edge.
		addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		setGravity(Gravity.BOTTOM);

		// Searches this view's tree, which now includes the inflated container.
		arrowImage = (ImageView) findViewById(R.id.xlistview_header_arrow);
		hintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);

		progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);

		rotateUpAnimation = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnimation.setDuration(ROTATE_ANIMATION_DURATION);
		// fillAfter keeps the final angle, so the arrow stays flipped while in READY.
		rotateUpAnimation.setFillAfter(true);
		rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation.setDuration(ROTATE_ANIMATION_DURATION);
		rotateDownAnimation.setFillAfter(true);
	}

	public void setState(int state)
	{
		// Repeating the current state does nothing, so repeated calls do not restart the arrow
		// animation.
		if (state == this.state)
			return;

		if (state == STATE_REFRESHING || state == STATE_PREPARE)
		{
			// Clearing drops the kept rotation, so the arrow is upright when it is shown again.
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		}
		else
		{
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}

		switch (state)
		{
			case STATE_NORMAL:
				// Leaving READY flips the arrow back down, while leaving REFRESHING just clears
				// any animation.
				if (this.state == STATE_READY)
				{
					arrowImage.startAnimation(rotateDownAnimation);
				}
				if (this.state == STATE_REFRESHING)
				{
					arrowImage.clearAnimation();
				}
				hintTextView.setText(R.string.xlistview_header_hint_normal);
				break;
			case STATE_READY:
				if (this.state != STATE_READY)
				{
					arrowImage.clearAnimation();
					arrowImage.startAnimation(rotateUpAnimation);
					hintTextView.setText(R.string.xlistview_header_hint_ready);
				}
				break;
			case STATE_REFRESHING:
				hintTextView.setText(R.string.please_wait);
				break;
			case STATE_PREPARE:
				hintTextView.setText(R.string.tv_search_device_in_lan_seaching);
				break;
			// Unknown values change no text, but they are still stored and show the arrow.
			default:
		}

		this.state = state;
	}

	public void setVisiableHeight(int height)
	{
		// Negative heights clamp to 0: -30 collapses the header.
		if (height < 0)
			height = 0;
		LayoutParams lp = (LayoutParams) container
				.getLayoutParams();
		lp.height = height;
		container.setLayoutParams(lp);
	}

	public int getVisiableHeight()
	{
		// Returns the last laid-out height, which can lag behind a value just set until layout
		// runs.
		return container.getHeight();
	}
}
